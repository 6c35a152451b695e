/*
 * Hands the saved News from the interactor to a CreateNewsView; errors and the snackbar layout
 * lookup come from the raw BasePresenter.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.CreateNewsInteractor;
import io.networkd.domain.models.News;
import io.networkd.presentation.listeners.CreateNewsView;

public class CreateNewsPresenter extends BasePresenter implements CreateNewsInteractor.Callback{

    private CreateNewsView view;

    public CreateNewsPresenter(CreateNewsView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onSavedNews(News news) {
        view.onSavedNews(news);
    }
}
