/*
 * Calls into the process-wide messaging client that AtlasManager holds: signing in and out,
 * finding and paging conversations, waiting for content to sync, and turning client conversations
 * into NetworkdConversation items. Each method fetches the client anew through
 * AtlasManager.getLayerClient, and most of them treat a null or unauthenticated client as having
 * no data. Asynchronous outcomes go back through AtlasManager.post or postError. authenticate must
 * store credentials in the shared provider before it starts, because that provider is the client's
 * authentication listener and answers challenges from them.
 */
package io.networkd.domain.vendor.layer;

import android.net.Uri;

import com.calroto.atlas.util.Util;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;

import io.networkd.domain.interactors.ConversationsInteractor;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.domain.models.Photo;
import io.networkd.domain.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's calls into the messaging client of {@link AtlasManager}.
 */
public class AtlasHandler {

    /**
     * This is the mime type of the first part of a conversation request; getMessageString returns
     * null for it instead of text.
     */
    private static final String REQUEST_MIME_TYPE = "text/permission_request";

    /**
     * Stores the user's credentials for the challenge and authenticates the client with them.
     */
    public void authenticate(User user, final AtlasManager.Callback callback) {
        final AtlasManager manager = AtlasManager.getInstance();
        // This is null when AtlasManager was never initialised or its flavor built no client, so
        // the caller gets an error instead of waiting forever.
        LayerClient client = AtlasManager.getLayerClient();
        if (client == null) {
            manager.postError(callback, "Messaging is not available");
            return;
        }
        String avatarUrl = user.getAvatar() == null ? null : user.getAvatar().getPath();
        AuthenticationProvider<AuthenticationProvider.Credentials> provider = manager.getAuthenticationProvider();
        // These credentials are set before client.authenticate below, since the provider answers
        // the client's challenge from them; a user with no avatar passes a null avatar address.
        provider.setCredentials(new AuthenticationProvider.Credentials(manager.getLayerAppId(), avatarUrl,
                user.getDisplayName(), user.getToken()));
        provider.setCallback(new AuthenticationProvider.Callback() {
            @Override
            public void onSuccess(AuthenticationProvider provider, String userId) {
                // Success is posted as AUTHENTICATED, carrying the user id the provider reports.
                manager.post(callback, AtlasManager.AUTHENTICATED, userId);
            }

            @Override
            public void onError(AuthenticationProvider provider, String error) {
                manager.postError(callback, error);
            }
        });
        // The outcome does not come from this call but later, through the provider callback set
        // above.
        client.authenticate();
    }

    public boolean isAuthenticated() {
        LayerClient client = AtlasManager.getLayerClient();
        return client != null && client.isAuthenticated();
    }

    /**
     * Forgets the stored credentials and signs the client out.
     */
    public void deauthenticate(AtlasManager.Callback callback) {
        AtlasManager manager = AtlasManager.getInstance();
        // Credentials are dropped even when there is no client, so a later authenticate must set
        // them again.
        manager.getAuthenticationProvider().setCredentials(null);
        LayerClient client = AtlasManager.getLayerClient();
        if (client != null) {
            client.deauthenticate();
        }
        // DEAUTHENTICATED is posted with a null message whether or not a client existed.
        manager.post(callback, AtlasManager.DEAUTHENTICATED, null);
    }

    /**
     * @param participants the other users' ids
     * @return the id of the conversation with exactly these other users, or null
     */
    public String getConversationId(String[] participants) {
        LayerClient client = AtlasManager.getLayerClient();
        if (client == null || !client.isAuthenticated()) return null;
        // Set comparison ignores order and duplicates: {"a","b"} and {"b","a","a"} both match a
        // conversation whose other participants are exactly a and b.
        Set<String> wanted = new HashSet<>(Arrays.asList(participants));
        String me = client.getAuthenticatedUser().getUserId();
        for (Conversation conversation : client.getConversations()) {
            Set<String> others = new HashSet<>();
            for (Identity identity : conversation.getParticipants()) {
                // The current user is left out, so matching is on the others only; a conversation
                // with no one else gives an empty set and matches an empty array.
                if (!identity.getUserId().equals(me)) others.add(identity.getUserId());
            }
            // The first match in the client's conversation order wins.
            if (others.equals(wanted)) return conversation.getId().toString();
        }
        return null;
    }

    /**
     * Calls back with the same id once the message (type 5) or conversation (type 6) of that id has synced.
     */
    public void synchronizeContent(final int type, final String id, final AtlasManager.Callback callback) {
        final AtlasManager manager = AtlasManager.getInstance();
        final LayerClient client = AtlasManager.getLayerClient();
        if (client == null) {
            manager.postError(callback, "Messaging is not available");
            return;
        }
        // Content that is already present is answered at once, with no listener registered.
        if (isSynced(client, type, id)) {
            manager.post(callback, type, id);
            return;
        }
        // Otherwise the listener checks after every sync and stays registered until the item
        // appears or a sync error arrives.
        client.registerSyncListener(new LayerSyncListener() {
            @Override
            public void onBeforeSync(LayerClient layerClient, SyncType syncType) {
            }

            @Override
            public void onAfterSync(LayerClient layerClient, SyncType syncType) {
                if (isSynced(client, type, id)) {
                    // Unregistering before posting keeps a later sync from answering the same
                    // callback again.
                    client.unregisterSyncListener(this);
                    manager.post(callback, type, id);
                }
            }

            @Override
            public void onSyncProgress(LayerClient layerClient, SyncType syncType, int percentComplete) {
            }

            @Override
            public void onSyncError(LayerClient layerClient, List<LayerException> exceptions) {
                client.unregisterSyncListener(this);
                // Only the first exception's message is passed on; an empty list gives a generic
                // message instead.
                manager.postError(callback, exceptions.isEmpty() ? "Sync failed" : exceptions.get(0).getMessage());
            }
        });
    }

    private boolean isSynced(LayerClient client, int type, String id) {
        // Any type other than NEW_CONVERSATION is looked up as a message id, so type 5 and any
        // unknown type both search messages.
        if (type == AtlasManager.NEW_CONVERSATION) {
            return client.getConversation(Uri.parse(id)) != null;
        }
        // This scans every message of every conversation on each check, so the cost grows with the
        // whole message store.
        for (Conversation conversation : client.getConversations()) {
            for (Message message : client.getMessages(conversation)) {
                if (message.getId().toString().equals(id)) return true;
            }
        }
        return false;
    }

    /**
     * Answers one page of the user's conversations, the most recently active first, on the main thread.
     */
    public void fetchConversations(String userId, int offset, int limit,
                                   final ConversationsInteractor.Callback<List<NetworkdConversation>> out) {
        final List<NetworkdConversation> page = new ArrayList<>();
        LayerClient client = AtlasManager.getLayerClient();
        if (client != null && client.isAuthenticated()) {
            List<Conversation> conversations = client.getConversations();
            // A negative offset counts as 0. With offset 10 and limit 5 the page takes items 10 to
            // 14, fewer if the list ends first; a limit of 0 or less gives an empty page.
            int from = Math.max(0, offset);
            for (int i = from; i < conversations.size() && i < from + limit; i++) {
                page.add(toNetworkdConversation(conversations.get(i), userId));
            }
        }
        // The page is built on the calling thread but always delivered on the main thread; it is
        // empty when there is no authenticated client.
        AtlasManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                out.onFetchConversations(page);
            }
        });
    }

    /**
     * @return the user's conversations whose other participant's name contains the query, ignoring case
     */
    public List<NetworkdConversation> filterConversations(String userId, String query) {
        List<NetworkdConversation> found = new ArrayList<>();
        LayerClient client = AtlasManager.getLayerClient();
        if (client == null || !client.isAuthenticated()) return found;
        for (Conversation conversation : client.getConversations()) {
            NetworkdConversation item = toNetworkdConversation(conversation, userId);
            String name = item.getOtherUser().getFullName();
            // Conversations whose other participant has no name are skipped; query must be
            // non-null.
            if (name != null && name.toLowerCase().contains(query.toLowerCase())) {
                found.add(item);
            }
        }
        return found;
    }

    private NetworkdConversation toNetworkdConversation(Conversation conversation, String userId) {
        NetworkdConversation item = new NetworkdConversation();
        item.setId(conversation.getId().toString());
        fillNetworkdUser(item.generateUser(), conversation, userId);
        Message last = conversation.getLastMessage();
        item.setMessage(getMessageString(last));
        item.setUnreadMessages(conversation.getTotalUnreadMessageCount());
        // A conversation with no last message gets null text and a null send time.
        item.setLastSendAt(last == null ? null : last.getSentAt());
        return item;
    }

    public int countUnreadMessages() {
        LayerClient client = AtlasManager.getLayerClient();
        int count = 0;
        if (client != null && client.isAuthenticated()) {
            for (Conversation conversation : client.getConversations()) {
                // The total sums the client's unread counts; without an authenticated client it is
                // 0.
                count += conversation.getTotalUnreadMessageCount();
            }
        }
        return count;
    }

    public Conversation getConversation(String id) {
        LayerClient client = AtlasManager.getLayerClient();
        // Uri.parse needs the id string that toNetworkdConversation stores, the conversation id as
        // text.
        return client == null ? null : client.getConversation(Uri.parse(id));
    }

    /**
     * @return the message's text, or null for no message and for a conversation request
     */
    public String getMessageString(Message message) {
        // Only the first part is read; a message without parts gives null, like a missing one.
        if (message == null || message.getMessageParts().isEmpty()) return null;
        MessagePart part = message.getMessageParts().get(0);
        if (REQUEST_MIME_TYPE.equals(part.getMimeType())) return null;
        // The bytes are decoded with the platform default charset.
        return new String(part.getData());
    }

    /**
     * Fills the other participant; the current user is the receiver when the other one sent the first message.
     */
    public void fillNetworkdUser(NetworkdConversation.User user, Conversation conversation, String currentUserId) {
        for (Identity identity : conversation.getParticipants()) {
            // With several other participants the last one listed wins, since each overwrites the
            // same fields.
            if (!identity.getUserId().equals(currentUserId)) {
                user.setId(identity.getUserId());
                user.setFullName(Util.getDisplayName(identity));
                user.setAvatar(new Photo(identity.getAvatarImageUrl()));
            }
        }
        // The messaging client must exist here; the conversation methods that call this have
        // already checked it.
        List<Message> messages = AtlasManager.getLayerClient().getMessages(conversation);
        // The first listed message decides direction: if someone else sent it, the current user is
        // the receiver. With no messages or no sender the current user is not the receiver.
        user.setReceiver(!messages.isEmpty() && messages.get(0).getSender() != null
                && !currentUserId.equals(messages.get(0).getSender().getUserId()));
    }
}
