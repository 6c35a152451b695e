// Stand-in for the messaging SDK's client: a small working messaging client over the in-memory LayerStore, which
// every LayerClient in the process shares.
//
// Authentication: authenticate() issues a nonce and calls each registered LayerAuthenticationListener's
// onAuthenticationChallenge(client, nonce) on a background thread. The app answers with
// answerAuthenticationChallenge(identityToken). The identity token (issued by the backend stand-in) is the string
//     uid:<userId>:<nonce>
// naming the user and echoing a nonce this client issued and that is still outstanding. A valid token makes the
// client authenticated as that user and calls onAuthenticated(client, userId); a bad one calls
// onAuthenticationError. Every listener call except the challenge arrives on the main thread.
//
// Sync: connect(), a successful authentication and every change in the store (while connected and authenticated)
// post one sync to the main thread: onBeforeSync, one LayerChangeEvent with the changes since the last sync (INSERT
// of each conversation and message new to this client, own sent messages included; UPDATE of a conversation whose
// metadata changed; DELETE of a deleted one), then onAfterSync. The client sees only what it has synced, plus the
// messages it sent itself.
package com.calroto.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerConversationException;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.LayerObject;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.messaging.Metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerClient {

    public enum DeletionMode {
        /** Deletes the conversation for everyone. */
        ALL_PARTICIPANTS
    }

    public static class Options {
        private boolean firebaseCloudMessaging;

        /** Kept only as a setting: there is no push in the stand-in. */
        public Options useFirebaseCloudMessaging(boolean use) {
            firebaseCloudMessaging = use;
            return this;
        }
    }

    private static final Object LOCK = LayerStore.LOCK;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LayerSyncListener> syncListeners = new CopyOnWriteArrayList<>();
    private final List<LayerChangeEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<LayerAuthenticationListener> authListeners = new CopyOnWriteArrayList<>();
    // The fields below are guarded by LayerStore.LOCK.
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, ConversationImpl> conversations = new LinkedHashMap<>();
    private final Map<String, MessageImpl> messages = new HashMap<>();
    private final Set<String> delivered = new HashSet<>();
    private String userId;
    private boolean connected;
    private boolean syncPosted;
    private boolean synced;

    private LayerClient() {
    }

    /**
     * The context, app id and options are ignored and no service is contacted: every client joins
     * the one in-process LayerStore, unlike the SDK, which binds the client to the app id and
     * talks to the Layer service.
     */
    public static LayerClient newInstance(Context context, String appId, Options options) {
        LayerClient client = new LayerClient();
        LayerStore.register(client);
        return client;
    }

    // ---- Listeners --------------------------------------------------------------------------------------------

    public void registerSyncListener(LayerSyncListener listener) {
        if (!syncListeners.contains(listener)) syncListeners.add(listener);
    }

    public void unregisterSyncListener(LayerSyncListener listener) {
        syncListeners.remove(listener);
    }

    public void registerEventListener(LayerChangeEventListener listener) {
        if (!eventListeners.contains(listener)) eventListeners.add(listener);
    }

    public void unregisterEventListener(LayerChangeEventListener listener) {
        eventListeners.remove(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        if (!authListeners.contains(listener)) authListeners.add(listener);
    }

    // ---- Authentication ---------------------------------------------------------------------------------------

    /** Starts a challenge; when already authenticated, onAuthenticated is delivered again instead. */
    public void authenticate() {
        final String nonce = UUID.randomUUID().toString();
        synchronized (LOCK) {
            if (userId != null) {
                postAuthenticated(userId);
                return;
            }
            nonces.add(nonce);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener listener : authListeners) {
                    listener.onAuthenticationChallenge(LayerClient.this, nonce);
                }
            }
        }, "LayerClient-challenge").start();
    }

    /** Answers a challenge with an identity token "uid:<userId>:<nonce>" (see the top of this file). */
    public void answerAuthenticationChallenge(String identityToken) {
        // Unlike the SDK, which checks a signed JWT identity token, this stub parses only the
        // plain form. For "uid:alice:n1" the last ':' is at index 9, so the user is "alice" and
        // "n1" must be an outstanding nonce. A user id may itself contain ':' because the split is
        // at the last one, and end > 4 rejects an empty user such as "uid::n1".
        int end = identityToken == null ? -1 : identityToken.lastIndexOf(':');
        String user = end > 4 && identityToken.startsWith("uid:") ? identityToken.substring(4, end) : null;
        String error;
        synchronized (LOCK) {
            if (user == null || !nonces.remove(identityToken.substring(end + 1))) {
                error = "Invalid identity token: " + identityToken;
            } else if (userId != null) {
                // An earlier challenge already authenticated this client.
                if (userId.equals(user)) return;
                error = "Already authenticated as " + userId;
            } else {
                error = null;
                userId = user;
            }
        }
        if (error != null) {
            final LayerException exception = new LayerException(error);
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (LayerAuthenticationListener listener : authListeners) {
                        listener.onAuthenticationError(LayerClient.this, exception);
                    }
                }
            });
            return;
        }
        postAuthenticated(user);
        scheduleSync();
    }

    public boolean isAuthenticated() {
        synchronized (LOCK) {
            return userId != null;
        }
    }

    /** The authenticated user, or null. */
    public Identity getAuthenticatedUser() {
        String user = currentUser();
        return user == null ? null : LayerStore.identity(user);
    }

    /** Signs out: forgets the user and everything synced, disconnects, then calls onDeauthenticated. */
    public void deauthenticate() {
        detach();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener listener : authListeners) {
                    listener.onDeauthenticated(LayerClient.this);
                }
            }
        });
    }

    void detach() {
        synchronized (LOCK) {
            userId = null;
            connected = false;
            synced = false;
            nonces.clear();
            conversations.clear();
            messages.clear();
            delivered.clear();
        }
    }

    private void postAuthenticated(final String user) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (LayerAuthenticationListener listener : authListeners) {
                    listener.onAuthenticated(LayerClient.this, user);
                }
            }
        });
    }

    private String currentUser() {
        synchronized (LOCK) {
            return userId;
        }
    }

    // ---- Connection and sync ----------------------------------------------------------------------------------

    /** Connects and syncs (the sync waits for authentication). */
    public void connect() {
        synchronized (LOCK) {
            connected = true;
        }
        scheduleSync();
    }

    void scheduleSync() {
        synchronized (LOCK) {
            if (!connected || userId == null || syncPosted) return;
            syncPosted = true;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        });
    }

    private void sync() {
        LayerSyncListener.SyncType type;
        synchronized (LOCK) {
            syncPosted = false;
            if (!connected || userId == null) return;
            type = synced ? LayerSyncListener.SyncType.NORMAL : LayerSyncListener.SyncType.HISTORIC;
        }
        for (LayerSyncListener listener : syncListeners) listener.onBeforeSync(this, type);
        List<LayerChange> changes = new ArrayList<>();
        synchronized (LOCK) {
            if (userId != null) collectChanges(changes);
            synced = true;
        }
        if (!changes.isEmpty()) {
            LayerChangeEvent event = new LayerChangeEvent(changes);
            for (LayerChangeEventListener listener : eventListeners) listener.onChangeEvent(event);
        }
        // Progress is reported only once, as 100, after the change event, whereas the SDK reports
        // progress while a sync is running.
        for (LayerSyncListener listener : syncListeners) listener.onSyncProgress(this, type, 100);
        for (LayerSyncListener listener : syncListeners) listener.onAfterSync(this, type);
    }

    /** Caller holds LOCK. */
    private void collectChanges(List<LayerChange> changes) {
        for (LayerStore.ConversationRecord record : LayerStore.conversations.values()) {
            if (!record.participants.contains(userId)) continue;
            ConversationImpl conversation = conversations.get(record.id);
            boolean gone = record.deleted;
            if (conversation == null) {
                if (gone) continue;
                conversation = new ConversationImpl(record);
                conversations.put(record.id, conversation);
                changes.add(new LayerChange(LayerObject.Type.CONVERSATION, LayerChange.Type.INSERT, conversation));
            } else if (gone) {
                if (!conversation.deleteSynced) {
                    conversation.deleted = conversation.deleteSynced = true;
                    changes.add(new LayerChange(LayerObject.Type.CONVERSATION, LayerChange.Type.DELETE, conversation));
                }
                continue;
            } else if (conversation.metadataVersion != record.metadataVersion) {
                changes.add(new LayerChange(LayerObject.Type.CONVERSATION, LayerChange.Type.UPDATE, conversation));
            }
            conversation.metadataVersion = record.metadataVersion;
            for (LayerStore.MessageRecord m : record.messages) {
                if (!delivered.add(m.id)) continue;
                MessageImpl message = messages.get(m.id);
                if (message == null) {
                    message = new MessageImpl(m.id, m.parts);
                    message.record = m;
                    message.conversation = conversation;
                    messages.put(m.id, message);
                }
                changes.add(new LayerChange(LayerObject.Type.MESSAGE, LayerChange.Type.INSERT, message));
            }
        }
    }

    // ---- Conversations and messages ---------------------------------------------------------------------------

    /** The synced conversation with this id (possibly deleted), or null. */
    public Conversation getConversation(Uri id) {
        synchronized (LOCK) {
            return id == null ? null : conversations.get(id.toString());
        }
    }

    /** The synced conversations that are not deleted, the most recently active first. */
    public List<Conversation> getConversations() {
        List<ConversationImpl> list = new ArrayList<>();
        synchronized (LOCK) {
            for (ConversationImpl conversation : conversations.values()) {
                if (!conversation.deleted) list.add(conversation);
            }
            Collections.sort(list, new Comparator<ConversationImpl>() {
                @Override
                public int compare(ConversationImpl a, ConversationImpl b) {
                    return Long.compare(b.lastSeq(), a.lastSeq());
                }
            });
        }
        return new ArrayList<Conversation>(list);
    }

    /** The messages of a conversation this client has, oldest first. */
    public List<Message> getMessages(Conversation conversation) {
        List<Message> list = new ArrayList<>();
        synchronized (LOCK) {
            ConversationImpl c = conversation == null ? null : conversations.get(conversation.getId().toString());
            if (c == null) return list;
            for (LayerStore.MessageRecord m : c.record.messages) {
                MessageImpl message = messages.get(m.id);
                if (message != null) list.add(message);
            }
        }
        return list;
    }

    /** A new unsent message; Conversation.send sends it. */
    public Message newMessage(MessagePart... parts) {
        return new MessageImpl(LayerStore.newId("messages"), Arrays.asList(parts));
    }

    private class ConversationImpl extends Conversation {
        final LayerStore.ConversationRecord record;
        int metadataVersion;
        boolean deleted;
        boolean deleteSynced;

        ConversationImpl(LayerStore.ConversationRecord record) {
            this.record = record;
        }

        long lastSeq() {
            MessageImpl last = (MessageImpl) getLastMessage();
            return last == null ? record.seq : last.record.seq;
        }

        @Override
        public Uri getId() {
            return Uri.parse(record.id);
        }

        @Override
        public Set<Identity> getParticipants() {
            Set<Identity> participants = new LinkedHashSet<>();
            synchronized (LOCK) {
                for (String user : record.participants) participants.add(LayerStore.identity(user));
            }
            return participants;
        }

        @Override
        public Metadata getMetadata() {
            Metadata metadata = Metadata.newInstance();
            synchronized (LOCK) {
                for (Map.Entry<String, String> entry : record.metadata.entrySet()) {
                    metadata.put(entry.getKey(), entry.getValue());
                }
            }
            return metadata;
        }

        @Override
        public Message getLastMessage() {
            synchronized (LOCK) {
                for (int i = record.messages.size() - 1; i >= 0; i--) {
                    MessageImpl message = messages.get(record.messages.get(i).id);
                    if (message != null) return message;
                }
                return null;
            }
        }

        @Override
        public int getTotalUnreadMessageCount() {
            int count = 0;
            synchronized (LOCK) {
                if (userId == null) return 0;
                for (LayerStore.MessageRecord m : record.messages) {
                    if (messages.containsKey(m.id) && !m.readBy.contains(userId)) count++;
                }
            }
            return count;
        }

        @Override
        public boolean isDeleted() {
            synchronized (LOCK) {
                return deleted;
            }
        }

        @Override
        public void delete(DeletionMode deletionMode) {
            synchronized (LOCK) {
                deleted = true;
            }
            LayerStore.deleteConversation(record.id);
        }

        @Override
        public void send(Message message) {
            MessageImpl m = (MessageImpl) message;
            synchronized (LOCK) {
                if (userId == null) throw new LayerException("Not authenticated");
                if (deleted) throw new LayerConversationException("Conversation is deleted: " + record.id, this);
                if (m.record != null) throw new IllegalStateException("Message already sent");
                m.record = LayerStore.append(record, m.id, userId, m.parts);
                m.conversation = this;
                messages.put(m.id, m);
            }
            LayerStore.notifyClients();
        }

        @Override
        public void markAllMessagesAsRead() {
            synchronized (LOCK) {
                if (userId == null) return;
                for (LayerStore.MessageRecord m : record.messages) {
                    if (messages.containsKey(m.id)) m.readBy.add(userId);
                }
            }
        }
    }

    private class MessageImpl extends Message {
        final String id;
        final List<MessagePart> parts;
        LayerStore.MessageRecord record;
        ConversationImpl conversation;

        MessageImpl(String id, List<MessagePart> parts) {
            this.id = id;
            this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
        }

        @Override
        public Uri getId() {
            return Uri.parse(id);
        }

        @Override
        public Conversation getConversation() {
            return conversation;
        }

        @Override
        public List<MessagePart> getMessageParts() {
            return parts;
        }

        @Override
        public Identity getSender() {
            if (record == null) return getAuthenticatedUser();
            return record.senderId == null ? null : LayerStore.identity(record.senderId);
        }

        @Override
        public Date getSentAt() {
            return record == null ? null : record.sentAt;
        }
    }
}
