package io.networkd.presentation.listeners;

/**
 * type and message in onSynchronizationSuccess are the messaging operation and its detail.
 */
public interface MessageListView<E> extends BaseView<E> {

    void onSynchronizationSuccess(int type, String message);

    void onAcceptConversationResponse(String messageId);

    void onAcceptConversationError(String errorMsg);

    void onClearConversation();
}
