/*
 * Creates an account on the app's backend from an email, a password and an optional avatar URL.
 * Before that, it can look up a public Gravatar profile for the email. Account results go to the
 * base callback, and profile results go to onProfile or onProfileError.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

import io.networkd.data.storage.remote.models.Profile;
import io.networkd.presentation.utils.Utils;

public class CreateAccountInteractor<E> extends BaseInteractor<E> {

    private Callback<E> output;

    public CreateAccountInteractor(Callback<E> callback) {
        super(callback);
        this.output = callback;
    }

    /**
     * gravatar_url is included only when a value is supplied; null leaves the field out of the
     * request entirely.
     */
    public void createAccount(String email, String password, String gravatar) {
        JsonObject createAccount = new JsonObject();
        createAccount.addProperty("email", email);
        createAccount.addProperty("password", password);
        if (gravatar != null) {
            createAccount.addProperty("gravatar_url", gravatar);
        }
        userRepo.getCloud().createAccount(createAccount, output);
    }

    public void requestProfile(String email) {
        // The request path is the Utils.md5 digest of the email followed by ".json", sent through
        // the Gravatar repository rather than the main one.
        userRepoGravatar.getCloud().requestProfile(Utils.md5(email) + ".json", output);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E> {
        void onProfile(Profile profile);

        void onProfileError();
    }
}
