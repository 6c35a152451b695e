/*
 * Forwards conversation results to a ConversationView: the fetched conversations typed as E, the
 * list of blocked users, filtered NetworkdConversation lists and synchronization messages. Base
 * callbacks come from the generic BasePresenter<E>.
 */
package io.networkd.presentation.presenters;

import io.networkd.data.storage.remote.models.BlockUser;
import io.networkd.domain.interactors.ConversationsInteractor;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.presentation.listeners.ConversationView;

import java.util.List;

public class ConversationsPresenter<E> extends BasePresenter<E> implements ConversationsInteractor.Callback<E>{

    private ConversationView<E> view;

    public ConversationsPresenter(ConversationView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchConversations(E conversations) {
        view.onFetchConversations(conversations);
    }

    @Override
    public void onFetchBlockUsers(List<BlockUser> blockUsers) {
        view.onFetchBlockUsers(blockUsers);
    }

    @Override
    public void onSuccessAtlasOperation(int type, String message) {
        // Drops the type argument, so the view learns only the message, unlike
        // MessageListPresenter, which passes both.
        view.onSynchronizationSuccess(message);
    }

    @Override
    public void onFilteredConversations(List<NetworkdConversation> filterConversations) {
        view.onFilteredConversations(filterConversations);
    }


}
