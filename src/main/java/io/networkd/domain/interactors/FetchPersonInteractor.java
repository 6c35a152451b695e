/*
 * Fetches one person's profile by user id with the stored user's token, and delivers it through
 * onFetchPerson.
 */
package io.networkd.domain.interactors;

import io.networkd.domain.models.Person;

public class FetchPersonInteractor extends BaseInteractor {

    private Callback output;

    public FetchPersonInteractor(Callback callback) {
        super(callback);
        this.output = callback;
    }

    public void fetchPerson(String userId) {
        userRepo.getCloud().fetchPerson(getUser().getToken(), userId, output);
    }

    public interface Callback extends BaseInteractor.Callback {

        void onFetchPerson(Person person);
    }
}
