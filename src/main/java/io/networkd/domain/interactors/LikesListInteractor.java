/*
 * Pages through the people who liked a news item using the stored user's token, and delivers each
 * page through onFetchLikesList.
 */
package io.networkd.domain.interactors;

import io.networkd.domain.models.Person;

import java.util.List;

public class LikesListInteractor extends BaseInteractor {

    /**
     * Same object as the base output, typed to reach onFetchLikesList.
     */
    LikesListInteractor.Callback output;

    public LikesListInteractor(Callback callback) {
        super(callback);
        this.output = callback;
    }

    public void fetchLikesList(String newsId, int offset, int limit) {
        String token = getUser().getToken();
        userRepo.getCloud().fetchLikesList(token, newsId, offset, limit, output);
    }

    public interface Callback extends BaseInteractor.Callback {

        void onFetchLikesList(List<Person> search);
    }
}
