/*
 * Adds a callback that delivers fetched interests as a list of Interest.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.Interest;

import java.util.List;

public interface InterestsView<E> extends BaseView<E> {
    void onFetchInterests(List<Interest> interests);
}
