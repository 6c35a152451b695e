/*
 * Forwards the fetched locations, typed by E, unchanged to a LocationView; the base callbacks and
 * snackbar registration come from BasePresenter<E>.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.LocationInteractor;
import io.networkd.presentation.listeners.LocationView;

import java.util.List;

public class LocationPresenter<E> extends BasePresenter<E> implements LocationInteractor.Callback<E>{

    private LocationView<E> view;

    public LocationPresenter(LocationView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchLocation(List<E> locations) {
        view.onFetchLocation(locations);
    }
}
