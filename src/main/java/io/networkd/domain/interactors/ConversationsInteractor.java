/*
 * Lists and filters the stored user's conversations through AtlasHandler, keyed by the user's id.
 * It also fetches blocked users from the cloud API using the user's token, and synchronises a new
 * conversation by id.
 */
package io.networkd.domain.interactors;

import io.networkd.data.storage.remote.models.BlockUser;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.domain.vendor.layer.AtlasManager;

import java.util.List;

public class ConversationsInteractor extends BaseInteractor<List<NetworkdConversation>> {

    /**
     * Same object as the base output, typed to reach the conversation callbacks.
     */
    private Callback<List<NetworkdConversation>> output;

    public ConversationsInteractor(Callback<List<NetworkdConversation>> callback) {
        super(callback);
        this.output = callback;
    }

    public void fetchConversations(int offset, int limit) {
        // Paging is handled by the handler; this method only supplies the user id along with
        // offset and limit.
        atlasHandler.fetchConversations(getUser().getId(), offset, limit, output);
    }

    public void fetchBlockUsers() {
        userRepo.getCloud().fetchBlockUsers(getUser().getToken(), output);
    }

    public void synchronizeConversation(String conversation_id) {
        atlasHandler.synchronizeContent(AtlasManager.NEW_CONVERSATION, conversation_id, output);
    }

    /**
     * Runs synchronously: the handler's filtered list, matched on the user id and the query, is
     * handed straight to onFilteredConversations on the caller's thread.
     */
    public void filter(String query, int offset, int limit) {
        output.onFilteredConversations(atlasHandler.filterConversations(getUser().getId(), query));
    }

    /**
     * Extends AtlasManager.Callback so output can be passed directly to the handler calls.
     */
    public interface Callback<E> extends BaseInteractor.Callback<E>, AtlasManager.Callback {
        void onFetchConversations(E conversations);

        void onFetchBlockUsers(List<BlockUser> blockUsers);

        void onFilteredConversations(List<NetworkdConversation> filteredConversations);
    }
}
