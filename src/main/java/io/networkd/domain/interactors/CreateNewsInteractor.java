/*
 * Publishes a new news post with the stored user's token, and saves an edited news item locally; a
 * successful post is reported through onSavedNews.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

import io.networkd.domain.models.News;

public class CreateNewsInteractor extends BaseInteractor {

    private CreateNewsInteractor.Callback output;

    public CreateNewsInteractor(CreateNewsInteractor.Callback callback) {
        super(callback);
        this.output = callback;
    }

    /**
     * The title is sent under the JSON key "header", not "title".
     */
    public void saveNews(String title, String body) {
        JsonObject json = new JsonObject();
        json.addProperty("header", title);
        json.addProperty("body", body);
        String token = getUser().getToken();
        userRepo.getCloud().saveNews(token, json, output);
    }

    /**
     * Saves through the same local store that BaseInteractor.getUpdatedNews reads.
     */
    public void saveUpdatedNews(News news) {
        userRepo.getLocal().saveUpdatedNews(news);
    }

    public interface Callback extends BaseInteractor.Callback {
        void onSavedNews(News news);
    }
}
