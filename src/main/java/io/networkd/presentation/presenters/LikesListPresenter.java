/*
 * Delivers the Person list fetched by the likes interactor to a LikesListView; errors and generic
 * success go through the raw BasePresenter.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.LikesListInteractor;
import io.networkd.domain.models.Person;
import io.networkd.presentation.listeners.LikesListView;

import java.util.List;

public class LikesListPresenter extends BasePresenter implements LikesListInteractor.Callback{

    private LikesListView view;

    public LikesListPresenter(LikesListView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchLikesList(List<Person> likesList) {
        view.onFetchLikesList(likesList);
    }
}
