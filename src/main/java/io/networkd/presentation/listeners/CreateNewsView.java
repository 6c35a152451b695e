/*
 * Adds a callback that delivers the news item once it is saved.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.News;

public interface CreateNewsView extends BaseView {
    void onSavedNews(News news);
}
