/*
 * Forwards comment-screen results to a CommentsView: sent and fetched comments, and liked or
 * deleted news and comments. Each call goes to the strong view field directly, not through the
 * base class's weak-reference check.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.CommentsInteractor;
import io.networkd.domain.models.Comment;
import io.networkd.domain.models.News;
import io.networkd.presentation.listeners.CommentsView;

import java.util.List;

public class CommentsPresenter extends BasePresenter implements CommentsInteractor.Callback{

    private CommentsView view;

    public CommentsPresenter(CommentsView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onCommentSend(Comment comment) {
        view.onCommentSend(comment);
    }

    @Override
    public void onFetchComments(List<Comment> commentList) {
        view.onFetchComments(commentList);
    }

    @Override
    public void onLikedNews(News news) {
        // A liked news item reaches the view through updateNews rather than through a
        // like-specific method.
        view.updateNews(news);
    }

    @Override
    public void onLikedComment(Comment comment) {
        view.onLikedComment(comment);
    }

    @Override
    public void onDeletedNews() {
        view.onDeletedNews();
    }

    @Override
    public void onDeletedComment() {
        view.onDeletedComment();
    }

    /**
     * Has an empty body, so an already-liked result reaches no view method.
     */
    @Override
    public void onAlreadyLiked() {

    }
}
