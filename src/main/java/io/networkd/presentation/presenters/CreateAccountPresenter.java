/*
 * Forwards profile results during account creation to a CreateAccountView: either a loaded Profile
 * or a bare error signal. Other outcomes use the generic BasePresenter callbacks.
 */
package io.networkd.presentation.presenters;

import io.networkd.data.storage.remote.models.Profile;
import io.networkd.domain.interactors.CreateAccountInteractor;
import io.networkd.presentation.listeners.CreateAccountView;

public class CreateAccountPresenter<E> extends BasePresenter<E> implements CreateAccountInteractor.Callback<E>{

    private CreateAccountView<E> view;

    public CreateAccountPresenter(CreateAccountView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onProfile(Profile profile) {
        view.onProfile(profile);
    }

    @Override
    public void onProfileError() {
        // No error detail is passed here; text errors use the inherited onError methods.
        view.onProfileError();
    }
}
