/*
 * Forwards news-feed results to a NewsView: fetched and searched lists, a liked item, a deletion
 * and an already-liked signal. Calls go to the strong view field, not through the base class's
 * weak-reference check.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.NewsInteractor;
import io.networkd.domain.models.News;
import io.networkd.presentation.listeners.NewsView;

import java.util.List;

public class NewsPresenter extends BasePresenter implements NewsInteractor.Callback{

    private NewsView view;

    public NewsPresenter(NewsView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchNews(List<News> news) {
        view.onFetchNews(news);
    }

    @Override
    public void onLikedNews(News news) {
        view.onLikedNews(news);
    }

    @Override
    public void onDeletedNews() {
        view.onDeletedNews();
    }

    @Override
    public void onAlreadyLiked() {
        // Here the already-liked signal is forwarded, whereas CommentsPresenter leaves it with an
        // empty body.
        view.onAlreadyLiked();
    }

    @Override
    public void onSearchedNews(List<News> news) {
        view.onSearchedNews(news);
    }
}
