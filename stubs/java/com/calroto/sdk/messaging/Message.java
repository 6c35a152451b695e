// Stand-in for the messaging SDK's Message: the client's view of a message; LayerClient.newMessage makes one.
package com.calroto.sdk.messaging;

import android.net.Uri;

import java.util.Date;
import java.util.List;

public abstract class Message implements LayerObject {
    @Override
    public abstract Uri getId();

    /** The conversation it was sent in, null until sent. */
    public abstract Conversation getConversation();

    public abstract List<MessagePart> getMessageParts();

    /** The sending user, or null for a message without a sender. */
    public abstract Identity getSender();

    /** When the service received it, null until sent. */
    public abstract Date getSentAt();
}
