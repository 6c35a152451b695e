/*
 * Adds a callback that delivers fetched degrees as a list of E.
 */
package io.networkd.presentation.listeners;

import java.util.List;

public interface DegreeView<E> extends BaseView<E> {
    void onFetchDegree(List<E> degrees);
}
