// Stand-in for the messaging SDK's Conversation: the client's view of a conversation in the shared in-memory store.
package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.LayerClient;

import java.util.Set;

public abstract class Conversation implements LayerObject {
    @Override
    public abstract Uri getId();

    /** Every participant, the current user included. */
    public abstract Set<Identity> getParticipants();

    /** A snapshot of the conversation's metadata. */
    public abstract Metadata getMetadata();

    /** The latest message this client has, or null. */
    public abstract Message getLastMessage();

    /** Messages from others that the current user has not read. */
    public abstract int getTotalUnreadMessageCount();

    public abstract boolean isDeleted();

    public abstract void delete(LayerClient.DeletionMode deletionMode);

    /** Sends a message made by LayerClient.newMessage as the current user. */
    public abstract void send(Message message);

    public abstract void markAllMessagesAsRead();
}
