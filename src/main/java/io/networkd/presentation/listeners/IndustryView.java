/*
 * Adds a callback that delivers fetched industries as a list of E.
 */
package io.networkd.presentation.listeners;

import java.util.List;

public interface IndustryView<E> extends BaseView<E> {
    void onFetchIndustry(List<E> industries);
}
