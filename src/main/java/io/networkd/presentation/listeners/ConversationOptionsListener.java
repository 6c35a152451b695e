/*
 * Asks the implementer to show an options dialog for one conversation.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.NetworkdConversation;

public interface ConversationOptionsListener {
    void showDialogOptions(NetworkdConversation conversation);
}
