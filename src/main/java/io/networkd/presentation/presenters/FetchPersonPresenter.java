/*
 * Passes a fetched Person from the interactor to a FetchPersonView, holding the view strongly
 * alongside the weak reference kept by the raw BasePresenter.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.FetchPersonInteractor;
import io.networkd.domain.models.Person;
import io.networkd.presentation.listeners.FetchPersonView;

public class FetchPersonPresenter extends BasePresenter implements FetchPersonInteractor.Callback{
    private FetchPersonView view;

    public FetchPersonPresenter(FetchPersonView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchPerson(Person person) {
        view.onFetchPerson(person);
    }
}
