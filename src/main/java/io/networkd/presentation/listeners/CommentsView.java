/*
 * News comment callbacks: fetched, sent and liked comments, a deleted comment or news item, and an
 * updated news item.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.Comment;
import io.networkd.domain.models.News;

import java.util.List;

public interface CommentsView extends BaseView {
  void updateNews(News news);

  void onFetchComments(List<Comment> comments);

  void onCommentSend(Comment comment);

  void onDeletedComment();

  void onDeletedNews();

  void onLikedComment(Comment comment);
}
