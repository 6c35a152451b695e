/*
 * Sends an email and a password to the cloud sign-in call as a JSON object with keys email and
 * password. The result goes to a callback that also declares onDeviceRegistered.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

public class SignInInteractor<E> extends BaseInteractor<E> {

    private Callback<E> output;

    public SignInInteractor(final Callback<E> output) {
        super(output);
        this.output = output;
    }

    public void signIn(String email, String password) {
        JsonObject login = new JsonObject();
        login.addProperty("email",email);
        login.addProperty("password", password);
        userRepo.getCloud().signIn(login, output);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E> {
        void onDeviceRegistered();

    }
}
