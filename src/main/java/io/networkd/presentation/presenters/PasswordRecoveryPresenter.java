/*
 * Adds nothing to BasePresenter<E>, so a PasswordRecoveryView gets only the generic success, error
 * and snackbar handling.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.presentation.listeners.PasswordRecoveryView;

public class PasswordRecoveryPresenter<E> extends BasePresenter<E> implements BaseInteractor.Callback<E>{
    public PasswordRecoveryPresenter(PasswordRecoveryView<E> view) {
        super(view);
    }
}
