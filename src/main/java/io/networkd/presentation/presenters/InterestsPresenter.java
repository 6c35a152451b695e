/*
 * Forwards fetched interests to an InterestsView. The list is typed as Interest rather than E, so
 * the class's type parameter affects only the inherited callbacks.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.InterestsInteractor;
import io.networkd.domain.models.Interest;
import io.networkd.presentation.listeners.InterestsView;

import java.util.List;

public class InterestsPresenter<E> extends BasePresenter<E> implements InterestsInteractor.Callback<E>{

    private InterestsView<E> view;

    public InterestsPresenter(InterestsView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchedInterests(List<Interest> interests) {
        view.onFetchInterests(interests);
    }
}
