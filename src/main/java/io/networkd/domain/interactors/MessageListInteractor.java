/*
 * Drives one message thread. It synchronises a new message or conversation through AtlasHandler,
 * accepts a pending conversation with the backend, and clears a conversation with another user.
 * Cloud calls use the stored user's token, and a cleared thread is reported through
 * onClearConversation.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

import io.networkd.domain.vendor.layer.AtlasManager;

public class MessageListInteractor extends BaseInteractor<String> {

    /**
     * Same object as the base output, typed to reach onClearConversation and the AtlasManager
     * callbacks.
     */
    private MessageListInteractor.Callback<String> output;

    public MessageListInteractor(MessageListInteractor.Callback<String> callback) {
        super(callback);
        this.output = callback;
    }

    public void synchronizeMessage(String message_id) {
        // Synchronising a message and synchronising a conversation differ only in the content kind
        // passed to the handler.
        atlasHandler.synchronizeContent(AtlasManager.NEW_MESSAGE, message_id, output);
    }

    public void synchronizeConversation(String conversation_id) {
        atlasHandler.synchronizeContent(AtlasManager.NEW_CONVERSATION, conversation_id, output);
    }

    /**
     * The message id is passed separately to the cloud call, while the body carries the other
     * user's id and the conversation id.
     */
    public void acceptConversation(String otherUserId, String messageId, String conversationId) {
        JsonObject jsonConversation = new JsonObject();
        jsonConversation.addProperty("other_user_id", otherUserId);
        jsonConversation.addProperty("conversation_id", conversationId);
        userRepo.getCloud().acceptConversation(messageId, jsonConversation, getUser().getToken(), output);
    }

    /**
     * The body identifies the thread only by the other user's id.
     */
    public void clearConversation(String otherUserId) {
        JsonObject json = new JsonObject();
        json.addProperty("other_user_id", otherUserId);

        userRepo.getCloud().clearConversation(json, getUser().getToken(), output);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E>, AtlasManager.Callback {
        void onClearConversation();
    }
}
