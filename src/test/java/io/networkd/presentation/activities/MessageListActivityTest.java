/*
 * Tests MessageListActivity on a conversation that Ann requested from Bob. setUp signs both up,
 * has Ann call ConnectionsInteractor.requestConversation with Bob's id, and keeps the conversation
 * id from onSuccess. It then switches the stored user back to Bob and signs him into messaging.
 * open builds the activity with the conversation id and a blocked flag as extras. row waits for
 * the list to lay out a row before returning it. Ann's replies are injected through
 * LayerStore.sendMessage, and conversation state is checked through AtlasManager.getLayerClient().
 */
package io.networkd.presentation.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calroto.sdk.LayerStore;
import com.calroto.sdk.messaging.Conversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.models.User;
import io.networkd.domain.vendor.layer.AtlasManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    private User other;
    private String conversationId;

    /** Signs the messaging client in as the user, as the app does after sign-in. */
    static void signInMessaging(User user) {
        // The BaseInteractor is built with a null callback, since only the AtlasManager callback
        // is awaited, until onSuccessAtlasOperation fires.
        Backend.Recorder<AtlasManager.Callback> signedIn = new Backend.Recorder<>(AtlasManager.Callback.class);
        new BaseInteractor<User>(null).authenticateLayer(user, signedIn.callback);
        signedIn.await("onSuccessAtlasOperation");
    }

    /** Ann asks Bob for a conversation; then Bob is the signed-in user, also in messaging. */
    @Before
    public void setUp() {
        Backend.start();
        User me = Backend.signUp("Bob", "Me");
        other = Backend.signUp("Ann", "Other");
        Backend.Recorder<BaseInteractor.Callback> requested = new Backend.Recorder<>(BaseInteractor.Callback.class);
        new ConnectionsInteractor<String>(null).requestConversation(me.getId(), "Hi Bob", requested.callback);
        // The first onSuccess argument is the conversation id. It is used both as the intent extra
        // and, through Uri.parse, to look the conversation up.
        conversationId = (String) requested.await("onSuccess")[0];
        BaseInteractor<User> users = new BaseInteractor<>(null);
        // Ann signed up after Bob, so the stored user is cleared and set back to Bob. The activity
        // then opens as the receiver of the request.
        users.clearUsers();
        users.setUser(me);
        signInMessaging(me);
    }

    /**
     * blocked becomes the layer-conversation-user-blocked extra. clearsTheConversation passes true
     * and expects the composer to be hidden.
     */
    private MessageListActivity open(boolean blocked) {
        Intent intent = new Intent().putExtra("layer-conversation-id", conversationId)
                .putExtra("layer-conversation-user-blocked", blocked);
        return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
    }

    private static View row(final MessageListActivity activity, final int position) {
        final ListView list = (ListView) activity.findViewById(R.id.activity_message_list);
        // The list fills asynchronously, so this waits for more than position children and a
        // finished layout. getChildAt counts only visible children, so position matches the
        // message index only while every row fits on screen.
        Backend.waitFor(() -> list.getChildCount() > position && !list.isLayoutRequested());
        return list.getChildAt(position);
    }

    /** The receiver sees the request with Accept, accepts it, writes and gets the answer; back gives result 2. */
    @Test
    public void acceptsARequestAndChats() {
        final MessageListActivity activity = open(false);
        View request = row(activity, 0);
        assertEquals("Ann Other wants to connect with you",
                ((TextView) request.findViewById(R.id.request_conversation_title_sender)).getText().toString());
        assertEquals("Hi Bob", ((TextView) request.findViewById(R.id.request_message)).getText().toString());
        assertEquals(View.VISIBLE, request.findViewById(R.id.invitation_container).getVisibility());

        // Accepting is checked two ways: the conversation_accepted metadata key is set, and row 0
        // re-renders with its invitation container gone.
        request.findViewById(R.id.accept_conversation).performClick();
        final Conversation conversation = AtlasManager.getLayerClient().getConversation(Uri.parse(conversationId));
        Backend.waitFor(() -> conversation.getMetadata().get("conversation_accepted") != null
                && row(activity, 0).findViewById(R.id.invitation_container).getVisibility() == View.GONE);

        ((TextView) activity.findViewById(R.id.activity_message_list_text)).setText("Hello Ann");
        activity.findViewById(R.id.activity_message_list_send).performClick();
        // The sent text appears as row 1, just after the request row, and it is also the data of
        // the conversation's last message part.
        assertEquals("Hello Ann", ((TextView) row(activity, 1)).getText().toString());
        assertEquals("Hello Ann", new String(conversation.getLastMessage().getMessageParts().get(0).getData()));

        // Ann's reply goes straight into the store as text/plain bytes from her id, and it must
        // appear as row 2 without any action in the activity.
        LayerStore.sendMessage(conversationId, other.getId(), "text/plain", "Nice to meet you".getBytes());
        assertEquals("Nice to meet you", ((TextView) row(activity, 2)).getText().toString());
        activity.onBackPressed();
        // Back reports code 2 with the last message's text and its sent time in milliseconds. The
        // 0 default would show only if the date extra were missing.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("Nice to meet you", shadowOf(activity).getResultIntent().getStringExtra("LAST_MESSAGE"));
        assertEquals(conversation.getLastMessage().getSentAt().getTime(),
                shadowOf(activity).getResultIntent().getLongExtra("LAST_MESSAGE_DATE", 0));
    }

    /** Clear resets the connection: the conversation is deleted and the inbox gets result 1 with its id. */
    @Test
    public void clearsTheConversation() {
        final MessageListActivity activity = open(true);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_message_list_composer).getVisibility());
        // Waiting for row 0 makes sure the conversation has loaded before Clear is pressed.
        row(activity, 0);
        activity.findViewById(R.id.activity_message_list_clear).performClick();
        // Clearing finishes the activity asynchronously, so the result is read only once
        // isFinishing is true.
        Backend.waitFor(() -> activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(conversationId, shadowOf(activity).getResultIntent().getStringExtra("DELETE_CONVERSATION_FIELD"));
        assertTrue(AtlasManager.getLayerClient().getConversation(Uri.parse(conversationId)).isDeleted());
    }
}
