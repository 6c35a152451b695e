/*
 * Loads, searches and opens conversations with the user's connections. Listing and search go to
 * the cloud API with the stored user's token and a ConnectionType filter. Conversation requests go
 * to the backend, and the resulting conversation is synchronised through AtlasHandler.
 * ConnectionType maps each connections tab to its title resource, filter text and position.
 */
package io.networkd.domain.interactors;

import com.google.gson.JsonObject;

import io.networkd.R;
import io.networkd.domain.models.Connection;
import io.networkd.domain.vendor.layer.AtlasManager;

import java.util.List;

public class ConnectionsInteractor<E> extends BaseInteractor<E> {

    /**
     * Same object as the base output, typed to reach the connection-specific callbacks.
     */
    private Callback<E> output;

    public ConnectionsInteractor(Callback<E> callback) {
        super(callback);
        this.output = callback;
    }

    /**
     * currentLoad travels with the request and comes back in onFetchConnections, so the caller can
     * match a response to the request that produced it.
     */
    public void fetchConnections(int offset, int limit, ConnectionType type, int currentLoad) {
        userRepo.getCloud().fetchConnections(getUser().getToken(), offset, limit, output, type, currentLoad);
    }

    /**
     * Reports through the callback given here rather than output, so its String result type can
     * differ from E.
     */
    public void requestConversation(String user_id, String message, BaseInteractor.Callback<String> callback) {
        JsonObject json = new JsonObject();
        json.addProperty("other_user_id", user_id);
        json.addProperty("initial_message", message);
        userRepo.getCloud().requestConversation(json, getUser().getToken(), callback);
    }

    public void synchronizeConversation(String conversation_id) {
        // Passing output works because Callback also extends AtlasManager.Callback.
        atlasHandler.synchronizeContent(AtlasManager.NEW_CONVERSATION, conversation_id, output);
    }

    /**
     * Search also echoes currentLoad, which comes back through onSearchedConnections.
     */
    public void searchConnections(String query, int offset, int limit, int currentLoad) {
        userRepo.getCloud().searchConnections(getUser().getToken(), offset, limit, output, query, currentLoad);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E>, AtlasManager.Callback {
        void onFetchConnections(E connections, int currentLoad);

        void onSearchedConnections(List<Connection> searchedConnections, int currentLoad);
    }

    /**
     * Each constant carries a string resource for its tab title, its filter text, and an index
     * equal to its declaration position.
     */
    public enum ConnectionType {

        SUGGESTED(R.string.activity_connections_tab_suggested, "suggested", 0),
        MISSED(R.string.activity_connections_tab_missed, "missed", 1),
        FOR_HIRE(R.string.activity_connections_tab_for_hire, "for_hire", 2),
        ALL(R.string.activity_connections_tab_all, "all", 3);

        private int title;
        private String filter;
        private int index;

        ConnectionType(int title, String filter, int index) {
            this.title = title;
            this.filter = filter;
            this.index = index;
        }

        public int getTitle() {
            return title;
        }

        public String getFilter() {
            return filter;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Looks up by declaration order, which matches the index fields from SUGGESTED at 0 to ALL
         * at 3. For example, pos 2 gives FOR_HIRE, and any pos outside 0..3 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static ConnectionType getConnectionType(int pos) {
            return ConnectionType.values()[pos];
        }
    }
}
