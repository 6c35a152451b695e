/*
 * Loads the news feed page by page and searches news by query, both with the stored user's token,
 * and inherits the like, unlike and delete actions from NewsBehaviorInteractor. Feed and search
 * results arrive through separate callbacks.
 */
package io.networkd.domain.interactors;

import io.networkd.domain.models.News;

import java.util.List;

public class NewsInteractor extends NewsBehaviorInteractor {

    /**
     * Same object as the superclass callback, typed to reach the feed and search results.
     */
    private NewsInteractor.Callback output;

    public NewsInteractor(Callback callback) {
        super(callback);
        this.output = callback;
    }

    public Callback getOutput() {
        return output;
    }

    public void fetchNews(int offset, int limit) {
        String token = getUser().getToken();
        // The feed is paged by offset and limit, and each page arrives through onFetchNews.
        userRepo.getCloud().fetchNews(token, offset, limit, output);
    }

    public void searchNews(String query, int offset, int limit) {
        // Search results arrive through onSearchedNews, not onFetchNews, so the caller can tell
        // the two result lists apart.
        userRepo.getCloud().searchNews(getUser().getToken(), query, offset, limit, output);
    }

    public interface Callback extends NewsBehaviorInteractor.Callback {

        void onFetchNews(List<News> news);

        void onSearchedNews(List<News> searched);
    }

}
