/*
 * Supplies typefaces by font name and is told of a deleted conversation or of a message's status.
 */
package io.networkd.presentation.listeners;

import android.graphics.Typeface;

import com.calroto.sdk.messaging.Message;

public interface ResponseConversationListener {
    void onDeletedConversation();

    Typeface getTypeFace(String fontName);

    void updateConversationStatus(Message message);
}
