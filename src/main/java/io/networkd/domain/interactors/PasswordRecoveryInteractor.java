/*
 * Checks an email address before asking the cloud service to send a password reset. Empty or
 * malformed input goes to the callback as an error message, and no network call is made.
 */
package io.networkd.domain.interactors;

import io.networkd.presentation.utils.Utils;

public class PasswordRecoveryInteractor<E> extends BaseInteractor<E> {

    public PasswordRecoveryInteractor(Callback<E> output) {
        super(output);
    }

    public void resetPassword(String email) {
        if (email == null || email.isEmpty()) {
            output.onError("Email address is empty");
        }
        else if ( Utils.validateEmail(email) ) {
            userRepo.getCloud().resetPassword(email, output);
        }
        else {
            output.onError("Please input a valid email");
        }
    }
}
