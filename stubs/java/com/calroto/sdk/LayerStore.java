// Stand-in for the messaging SDK's service: the in-memory store of identities, conversations and messages that
// every LayerClient in the process shares, with a small static API for server-side code (the backend stand-in).
// Every change wakes the connected clients, which pick it up on their next sync.
package com.calroto.sdk;

import android.net.Uri;

import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.messaging.Metadata;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class LayerStore {
    static final Object LOCK = new Object();
    static final Map<String, ConversationRecord> conversations = new LinkedHashMap<>();
    private static final Map<String, StoredIdentity> identities = new HashMap<>();
    private static final List<WeakReference<LayerClient>> clients = new ArrayList<>();
    private static long seq;

    private LayerStore() {
    }

    // ---- Server-side API --------------------------------------------------------------------------------------

    /** Sets the name and avatar shown for a user (creates the identity when it is new). */
    public static void putIdentity(String userId, String displayName, String avatarUrl) {
        synchronized (LOCK) {
            StoredIdentity identity = (StoredIdentity) identity(userId);
            identity.displayName = displayName;
            identity.avatarUrl = avatarUrl;
        }
    }

    /**
     * Creates a conversation between the users (the sender is added when missing) with the given metadata (may
     * be null) and, when mimeType is not null, a first message from senderUserId. Returns the conversation id,
     * a "layer:///conversations/..." URI string.
     */
    public static String createConversation(String[] participantUserIds, Map<String, String> metadata,
                                            String senderUserId, String mimeType, byte[] data) {
        ConversationRecord record;
        synchronized (LOCK) {
            record = new ConversationRecord(newId("conversations"));
            record.participants.addAll(Arrays.asList(participantUserIds));
            if (senderUserId != null) record.participants.add(senderUserId);
            if (metadata != null) record.metadata.putAll(metadata);
            conversations.put(record.id, record);
            if (mimeType != null) {
                append(record, newId("messages"), senderUserId,
                        Collections.singletonList(new MessagePart(mimeType, data)));
            }
        }
        notifyClients();
        return record.id;
    }

    /**
     * Sends a one-part message as senderUserId (a participant). Returns the message id, or null when the
     * conversation does not exist or was deleted.
     */
    public static String sendMessage(String conversationId, String senderUserId, String mimeType, byte[] data) {
        MessageRecord message;
        synchronized (LOCK) {
            ConversationRecord record = conversations.get(conversationId);
            if (record == null || record.deleted) return null;
            if (!record.participants.contains(senderUserId)) {
                throw new IllegalArgumentException(senderUserId + " is not a participant of " + conversationId);
            }
            message = append(record, newId("messages"), senderUserId,
                    Collections.singletonList(new MessagePart(mimeType, data)));
        }
        notifyClients();
        return message.id;
    }

    /** Sets one metadata key of a conversation; a null value removes it. Clients see a conversation UPDATE. */
    public static void setMetadata(String conversationId, String key, String value) {
        synchronized (LOCK) {
            ConversationRecord record = conversations.get(conversationId);
            if (record == null) return;
            if (value == null) record.metadata.remove(key);
            else record.metadata.put(key, value);
            record.metadataVersion++;
        }
        notifyClients();
    }

    /** Deletes a conversation for every participant. Clients see a conversation DELETE. */
    public static void deleteConversation(String conversationId) {
        synchronized (LOCK) {
            ConversationRecord record = conversations.get(conversationId);
            if (record == null) return;
            record.deleted = true;
        }
        notifyClients();
    }

    /**
     * Forgets everything and signs every client out (for a fresh start, e.g. between tests); the clients stay
     * registered, so they hear of later changes once they sign in again.
     */
    public static void reset() {
        synchronized (LOCK) {
            conversations.clear();
            identities.clear();
            for (WeakReference<LayerClient> ref : clients) {
                LayerClient client = ref.get();
                if (client != null) client.detach();
            }
        }
    }

    // ---- Used by LayerClient ----------------------------------------------------------------------------------

    static Identity identity(String userId) {
        synchronized (LOCK) {
            StoredIdentity identity = identities.get(userId);
            if (identity == null) {
                identity = new StoredIdentity(userId);
                identities.put(userId, identity);
            }
            return identity;
        }
    }

    static String newId(String kind) {
        return "layer:///" + kind + "/" + UUID.randomUUID();
    }

    /** Caller holds LOCK. */
    static MessageRecord append(ConversationRecord record, String id, String senderId, List<MessagePart> parts) {
        MessageRecord message = new MessageRecord(id, senderId, parts);
        if (senderId != null) message.readBy.add(senderId);
        record.messages.add(message);
        return message;
    }

    static void register(LayerClient client) {
        synchronized (LOCK) {
            clients.add(new WeakReference<>(client));
        }
    }

    static void notifyClients() {
        List<LayerClient> live = new ArrayList<>();
        synchronized (LOCK) {
            for (int i = clients.size() - 1; i >= 0; i--) {
                LayerClient client = clients.get(i).get();
                if (client == null) clients.remove(i);
                else live.add(client);
            }
        }
        for (LayerClient client : live) client.scheduleSync();
    }

    static long nextSeq() {
        synchronized (LOCK) {
            return ++seq;
        }
    }

    static final class ConversationRecord {
        final String id;
        final long seq = nextSeq();
        final Set<String> participants = new LinkedHashSet<>();
        final Map<String, String> metadata = new HashMap<>();
        final List<MessageRecord> messages = new ArrayList<>();
        int metadataVersion;
        boolean deleted;

        ConversationRecord(String id) {
            this.id = id;
        }
    }

    static final class MessageRecord {
        final String id;
        final String senderId;
        final List<MessagePart> parts;
        final Date sentAt = new Date();
        final long seq = nextSeq();
        final Set<String> readBy = new HashSet<>();

        MessageRecord(String id, String senderId, List<MessagePart> parts) {
            this.id = id;
            this.senderId = senderId;
            this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
        }
    }

    private static final class StoredIdentity implements Identity {
        private final String userId;
        private String displayName;
        private String avatarUrl;
        private boolean followed;

        StoredIdentity(String userId) {
            this.userId = userId;
        }

        @Override
        public Uri getId() {
            return Uri.parse("layer:///identities/" + Uri.encode(userId));
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Unlike SDK identities, which carry what the identity provider supplies, names, phone,
         * email and public key here are always null and metadata always empty.
         */
        @Override
        public String getFirstName() {
            return null;
        }

        @Override
        public String getLastName() {
            return null;
        }

        @Override
        public String getPhoneNumber() {
            return null;
        }

        @Override
        public String getEmailAddress() {
            return null;
        }

        @Override
        public String getAvatarImageUrl() {
            return avatarUrl;
        }

        @Override
        public String getPublicKey() {
            return null;
        }

        @Override
        public Metadata getMetadata() {
            return Metadata.newInstance();
        }

        /**
         * Only flips a flag; the SDK also tells the service and syncs the identity.
         */
        @Override
        public void follow() {
            followed = true;
        }

        @Override
        public void unFollow() {
            followed = false;
        }

        @Override
        public boolean isFollowed() {
            return followed;
        }

        @Override
        public String toString() {
            return "Identity{" + userId + ", " + displayName + "}";
        }
    }
}
