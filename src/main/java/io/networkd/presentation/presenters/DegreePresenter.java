/*
 * Forwards the fetched degree list, typed by E, to a DegreeView. The view method is the singular
 * onFetchDegree, while the callback is onFetchDegrees.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.DegreeInteractor;
import io.networkd.presentation.listeners.DegreeView;

import java.util.List;

public class DegreePresenter<E> extends BasePresenter<E> implements DegreeInteractor.Callback<E>{

    private DegreeView<E> view;

    public DegreePresenter(DegreeView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchDegrees(List<E> degrees) {
        view.onFetchDegree(degrees);
    }
}
