package io.networkd.presentation.listeners;

import io.networkd.data.storage.remote.models.BlockUser;
import io.networkd.domain.models.NetworkdConversation;

import java.util.List;

/**
 * conversationId and otherUserId in refreshList identify which row changed; the no-argument
 * refreshList redraws the whole list. userIds in updatedBlokedUsers are the users just unblocked.
 */
public interface ConversationView<E> extends BaseView<E> {
    void onFetchConversations(E response);

    void refreshList(int action, String conversationId, String otherUserId);

    void insertConversation(String conversationId);

    void updateConversation(String conversationId);

    void onSynchronizationSuccess(String message);

    void refreshList();

    void onFetchBlockUsers(List<BlockUser> blockUserList);

    void onFilteredConversations(List<NetworkdConversation> conversations);

    void updatedBlokedUsers(String[] userIds);
}
