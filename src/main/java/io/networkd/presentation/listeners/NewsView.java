/*
 * News feed callbacks: fetched and searched news, a like or an already-liked case, a deletion and
 * a reset.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.News;

import java.util.List;

public interface NewsView extends BaseView {
  void onFetchNews(List<News> newses);

  void onLikedNews(News news);

  void onDeletedNews();

  void reset();

  void onSearchedNews(List<News> newsList);

  void onAlreadyLiked();
}
