/*
 * Forwards message-list outcomes to a MessageListView: synchronization results with both type and
 * message, and a cleared conversation.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.MessageListInteractor;
import io.networkd.presentation.listeners.MessageListView;

public class MessageListPresenter<E> extends BasePresenter<E> implements MessageListInteractor.Callback<E>{

    private MessageListView<E> view;

    public MessageListPresenter(MessageListView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onSuccess(E data) {
        // Overrides the base onSuccess, so view.onSuccess is never called; String.valueOf turns
        // the data into text, so an Integer 5 becomes "5" and null becomes "null".
        view.onAcceptConversationResponse(String.valueOf(data));
    }

    @Override
    public void onSuccessAtlasOperation(int type, String message) {
        view.onSynchronizationSuccess(type, message);
    }

    @Override
    public void onClearConversation() {
        view.onClearConversation();
    }
}
