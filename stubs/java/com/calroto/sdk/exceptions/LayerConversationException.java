// Stand-in for the messaging SDK's conversation exception: carries the conversation concerned.
package com.calroto.sdk.exceptions;

import com.calroto.sdk.messaging.Conversation;

public class LayerConversationException extends LayerException {
    private final Conversation conversation;

    public LayerConversationException(String message, Conversation conversation) {
        super(message);
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }
}
