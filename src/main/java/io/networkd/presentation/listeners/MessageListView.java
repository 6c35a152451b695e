package io.networkd.presentation.listeners;

/**
 * position in onSynchronizationSuccess identifies the message whose status became newStatus.
 */
public interface MessageListView<E> extends BaseView<E> {

    void onSynchronizationSuccess(int position, String newStatus);

    void onAcceptConversationResponse(String status);

    void onAcceptConversationError(String errorMsg);

    void onClearConversation();
}
