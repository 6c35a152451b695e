// Stand-in glue: every call the backend stand-in makes into the messaging stand-in (com.calroto.sdk.LayerStore,
// the in-memory messaging service shared by all LayerClients in the process).
package standin.backend;

import com.calroto.sdk.LayerStore;

import java.nio.charset.Charset;

final class MessagingBridge {
    /** MIME type of the request message a conversation starts with (RequestConversationCellFactory reads it). */
    static final String REQUEST_MIME = "text/permission_request";
    /** Conversation metadata key whose presence marks the request as accepted. */
    static final String ACCEPTED = "conversation_accepted";

    /** The identity token the messaging client accepts for userId answering its challenge nonce. */
    String identityToken(String userId, String nonce) {
        return "uid:" + userId + ":" + nonce;
    }

    void putIdentity(String userId, String displayName, String avatarUrl) {
        LayerStore.putIdentity(userId, displayName, avatarUrl);
    }

    /** Creates the conversation of the two users, starting with fromUserId's request message; returns its id. */
    String requestConversation(String fromUserId, String toUserId, String message) {
        return LayerStore.createConversation(new String[]{fromUserId, toUserId}, null, fromUserId, REQUEST_MIME,
                message.getBytes(Charset.forName("UTF-8")));
    }

    void accept(String conversationId) {
        LayerStore.setMetadata(conversationId, ACCEPTED, "true");
    }

    void delete(String conversationId) {
        LayerStore.deleteConversation(conversationId);
    }
}
