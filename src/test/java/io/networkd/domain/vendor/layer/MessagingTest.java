/*
 * Exercises AtlasHandler against the messaging SDK, with sign-in going through the backend's layer
 * auth. authenticate is first refused for a user whose token the backend never issued, then
 * succeeds for a signed-up user, reporting AUTHENTICATED with the user's id. deauthenticate then
 * reports DEAUTHENTICATED. The sync test registers new-conversation and new-message listeners and
 * creates two conversations addressed to the user. The one with no metadata reaches the
 * conversation listener, and the one marked "conversation_accepted" reaches the message listener.
 */
package io.networkd.domain.vendor.layer;

import com.calroto.sdk.LayerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.networkd.Backend;
import io.networkd.Backend.Recorder;
import io.networkd.domain.models.User;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The messaging wrapper over the messaging stand-in, signed in through the backend stand-in's layer/auth/. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * A new handler per test instance; the backend is restarted before each test.
     */
    private final AtlasHandler handler = new AtlasHandler();

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Waits for onSuccessAtlasOperation and returns its arguments: index 0 is the status, index 1
     * the user id, as asserted below.
     */
    private Object[] authenticate(User user) {
        Recorder<AtlasManager.Callback> rec = new Recorder<>(AtlasManager.Callback.class);
        handler.authenticate(user, rec.callback);
        return rec.await("onSuccessAtlasOperation");
    }

    @Test
    public void authenticateThroughTheBackend() {
        User ana = Backend.signUp("Ana", "Lopez");
        // Never signed up, so the backend has no account and no issued token for this user.
        User stranger = new User("x@example.com", null);
        stranger.setFirstName("X");
        stranger.setToken("not-a-token");
        Recorder<AtlasManager.Callback> refused = new Recorder<>(AtlasManager.Callback.class);
        handler.authenticate(stranger, refused.callback);
        assertEquals("Invalid token.", refused.awaitError());
        // A refused sign-in leaves the handler unauthenticated.
        assertFalse(handler.isAuthenticated());

        Object[] done = authenticate(ana);
        assertEquals(AtlasManager.AUTHENTICATED, done[0]);
        assertEquals(ana.getId(), done[1]);
        assertTrue(handler.isAuthenticated());
        // The SDK's authenticated user carries the display name the backend holds for the user.
        assertEquals("Ana Lopez", AtlasManager.getLayerClient().getAuthenticatedUser().getDisplayName());

        Recorder<AtlasManager.Callback> out = new Recorder<>(AtlasManager.Callback.class);
        handler.deauthenticate(out.callback);
        assertEquals(AtlasManager.DEAUTHENTICATED, out.await("onSuccessAtlasOperation")[0]);
        assertFalse(handler.isAuthenticated());
    }

    /** One sync that brings a chat request and then a message in an accepted chat reports both. */
    @Test
    public void syncReportsMessagesAfterARequest() {
        User ana = Backend.signUp("Ana", "Lopez");
        authenticate(ana);
        Recorder<AtlasManager.Callback> requests = new Recorder<>(AtlasManager.Callback.class);
        Recorder<AtlasManager.Callback> messages = new Recorder<>(AtlasManager.Callback.class);
        AtlasManager.getInstance().registerNewConversationListener(requests.callback);
        AtlasManager.getInstance().registerNewMessageListener(messages.callback);
        // Arguments are participants, metadata, sender, MIME type and body; with null metadata the
        // conversation reaches the new-conversation listener.
        String request = LayerStore.createConversation(new String[]{ana.getId()}, null, "bea", "text/plain", "Hi".getBytes());
        String chat = LayerStore.createConversation(new String[]{ana.getId()},
                Collections.singletonMap("conversation_accepted", "true"), "carl", "text/plain", "Hello".getBytes());
        // Index 1 of each success is the conversation id that createConversation returned.
        assertEquals(request, requests.await("onSuccessAtlasOperation")[1]);
        assertEquals(chat, messages.await("onSuccessAtlasOperation")[1]);
    }
}
