/*
 * Adds a callback that delivers fetched locations as a list of E.
 */
package io.networkd.presentation.listeners;

import java.util.List;

public interface LocationView<E> extends BaseView<E> {
    void onFetchLocation(List<E> locations);
}
