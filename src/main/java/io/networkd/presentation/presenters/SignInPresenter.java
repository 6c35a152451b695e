/*
 * Binds a SignInView to BasePresenter<E>. Sign-in results use the inherited callbacks, and the
 * device-registered callback has an empty body, so it reaches no view.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.SignInInteractor;
import io.networkd.presentation.listeners.SignInView;

public class SignInPresenter<E> extends BasePresenter<E> implements SignInInteractor.Callback<E>{

    private SignInView<E> view;

    public SignInPresenter(SignInView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onDeviceRegistered() {

    }
}
