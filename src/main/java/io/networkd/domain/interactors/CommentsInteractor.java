/*
 * Handles the comments on a news item: sending, liking, unliking, deleting and paging them through
 * the cloud API, each call using the stored user's token. It inherits the news like, unlike and
 * delete calls from NewsBehaviorInteractor and shares their callback, so one Callback object
 * receives both news and comment results. saveUpdatedNews writes a changed news item to local
 * storage, the same local side that BaseInteractor.getUpdatedNews reads.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

import io.networkd.domain.models.Comment;
import io.networkd.domain.models.News;

import java.util.List;

public class CommentsInteractor extends NewsBehaviorInteractor {

    /**
     * Holds the same callback that was passed to the superclass, typed to reach the
     * comment-specific methods.
     */
    private CommentsInteractor.Callback output;

    public CommentsInteractor(Callback callback) {
        super(callback);
        this.output = callback;
    }

    public CommentsInteractor.Callback getOutput() {
        return output;
    }

    /**
     * The body pairs the news id with the comment text under the keys the backend expects,
     * "news_id" and "message".
     */
    public void sendComment(String idNews, String comment) {
        JsonObject json = new JsonObject();
        json.addProperty("news_id", idNews);
        json.addProperty("message", comment);
        String token = getUser().getToken();
        userRepo.getCloud().sendComment(token, json, output);
    }

    /**
     * Liking and unliking send the same body shape, differing only in which cloud call is made.
     */
    public void likeComment(String idComment) {
        JsonObject json = new JsonObject();
        json.addProperty("comment_id", idComment);
        String token = getUser().getToken();
        userRepo.getCloud().likeComment(token, json, output);
    }

    public void unlikeComment(String idComment) {
        JsonObject json = new JsonObject();
        json.addProperty("comment_id", idComment);
        String token = getUser().getToken();
        userRepo.getCloud().unlikeComment(token, json, output);
    }

    /**
     * offset and limit are passed unchanged to the cloud call, so the caller owns the paging
     * position.
     */
    public void fetchComments(String newsId, int offset, int limit) {
        String token = getUser().getToken();
        userRepo.getCloud().fetchComments(token, newsId, offset, limit, output);
    }

    public void saveUpdatedNews(News news) {
        userRepo.getLocal().saveUpdatedNews(news);
    }

    /**
     * Deletion is keyed only by the comment id.
     */
    public void deleteComment(String idComment) {
        JsonObject json = new JsonObject();
        json.addProperty("comment_id", idComment);
        String token = getUser().getToken();
        userRepo.getCloud().deleteComment(token, json, output);
    }

    /**
     * Extends the news callback, so one implementation must handle both news events and comment
     * events.
     */
    public interface Callback extends NewsBehaviorInteractor.Callback {
        void onLikedComment(Comment comment);

        void onFetchComments(List<Comment> comments);

        void onCommentSend(Comment comment);

        void onDeletedComment();
    }
}
