/*
 * Shared news actions for the news list and comment screens: like, unlike and delete a news item
 * by id, each with the stored user's token. The constructor is package-private, so only subclasses
 * in this package can create it.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

import io.networkd.domain.models.News;

abstract public class NewsBehaviorInteractor extends BaseInteractor {

    /**
     * Private, so subclasses keep their own typed reference to the same callback.
     */
    private Callback output;

    NewsBehaviorInteractor(Callback callback) {
        super(callback);
        this.output = callback;
    }

    /**
     * All three actions send the same body shape, a single "news_id", and differ only in the cloud
     * call made.
     */
    public void likeNews(String idNews) {
        JsonObject json = new JsonObject();
        json.addProperty("news_id", idNews);
        String token = getUser().getToken();
        userRepo.getCloud().likeNews(token, json, output);
    }

    public void unlikeNews(String idNews) {
        JsonObject json = new JsonObject();
        json.addProperty("news_id", idNews);
        String token = getUser().getToken();

        userRepo.getCloud().unlikeNews(token, json, output);
    }

    public void deleteNews(String idNews) {
        JsonObject json = new JsonObject();
        json.addProperty("news_id", idNews);
        String token = getUser().getToken();
        userRepo.getCloud().deleteNews(token, json, output);
    }

    /**
     * onAlreadyLiked is a separate outcome from onLikedNews, so implementations must handle both.
     */
    public interface Callback extends BaseInteractor.Callback {
        void onLikedNews(News news);

        void onDeletedNews();

        void onAlreadyLiked();
    }
}
