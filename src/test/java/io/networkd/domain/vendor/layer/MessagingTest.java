package io.networkd.domain.vendor.layer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.calroto.sdk.LayerStore;

import io.networkd.Backend;
import io.networkd.Backend.Recorder;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.interactors.ConversationsInteractor;
import io.networkd.domain.interactors.MessageListInteractor;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.domain.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The messaging wrapper over the messaging stand-in, signed in through the backend stand-in's layer/auth/. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private final AtlasHandler handler = new AtlasHandler();

    @Before
    public void setUp() {
        Backend.start();
    }

    private Object[] authenticate(User user) {
        Recorder<AtlasManager.Callback> rec = new Recorder<>(AtlasManager.Callback.class);
        handler.authenticate(user, rec.callback);
        return rec.await("onSuccessAtlasOperation");
    }

    /** The stored user asks the other one for a conversation through the backend; answers its id. */
    private static String request(User from, User to, String message) {
        Backend.use(from);
        Recorder<BaseInteractor.Callback<String>> rec = new Recorder<>(BaseInteractor.Callback.class);
        new ConnectionsInteractor<>(null).requestConversation(to.getId(), message, rec.callback);
        return (String) rec.await("onSuccess")[0];
    }

    private static Recorder<ConversationsInteractor.Callback<List<NetworkdConversation>>> conversations() {
        return new Recorder<>(ConversationsInteractor.Callback.class);
    }

    @Test
    public void authenticateThroughTheBackend() {
        User ana = Backend.signUp("Ana", "Lopez");
        User stranger = new User("x@example.com", null);
        stranger.setFirstName("X");
        stranger.setToken("not-a-token");
        Recorder<AtlasManager.Callback> refused = new Recorder<>(AtlasManager.Callback.class);
        handler.authenticate(stranger, refused.callback);
        assertEquals("Invalid token.", refused.awaitError());
        assertFalse(handler.isAuthenticated());

        Object[] done = authenticate(ana);
        assertEquals(AtlasManager.AUTHENTICATED, done[0]);
        assertEquals(ana.getId(), done[1]);
        assertTrue(handler.isAuthenticated());
        assertEquals("Ana Lopez", AtlasManager.getLayerClient().getAuthenticatedUser().getDisplayName());

        Recorder<AtlasManager.Callback> out = new Recorder<>(AtlasManager.Callback.class);
        handler.deauthenticate(out.callback);
        assertEquals(AtlasManager.DEAUTHENTICATED, out.await("onSuccessAtlasOperation")[0]);
        assertFalse(handler.isAuthenticated());
    }

    @Test
    public void listCountAndFilterConversations() {
        User ana = Backend.signUp("Ana", "Lopez");
        User bea = Backend.signUp("Bea", "Ruiz");
        User carl = Backend.signUp("Carl", "Diaz");
        request(bea, ana, "Hi Ana");
        request(carl, ana, "Hello Ana");
        Backend.use(ana);
        authenticate(ana);
        Backend.waitFor(() -> AtlasManager.getInstance().isAuthSync());

        Recorder<ConversationsInteractor.Callback<List<NetworkdConversation>>> rec = conversations();
        ConversationsInteractor interactor = new ConversationsInteractor(rec.callback);
        interactor.fetchConversations(0, 10);
        List<?> rows = (List<?>) rec.await("onFetchConversations")[0];
        assertEquals(2, rows.size());
        NetworkdConversation latest = (NetworkdConversation) rows.get(0);
        assertEquals("Carl Diaz", latest.getOtherUser().getFullName());
        assertEquals(carl.getId(), latest.getOtherUser().getId());
        assertTrue(latest.getOtherUser().isReceiver());
        assertNull(latest.getMessage()); // a request shows the request text instead
        assertEquals(1, latest.getUnreadMessages());
        Recorder<ConversationsInteractor.Callback<List<NetworkdConversation>>> page2 = conversations();
        new ConversationsInteractor(page2.callback).fetchConversations(1, 10);
        List<?> rest = (List<?>) page2.await("onFetchConversations")[0];
        assertEquals("Bea Ruiz", ((NetworkdConversation) rest.get(0)).getOtherUser().getFullName());
        assertEquals(2, handler.countUnreadMessages());

        interactor.filter("bea", 0, 10);
        List<?> found = (List<?>) rec.await("onFilteredConversations")[0];
        assertEquals(1, found.size());
        assertEquals(bea.getId(), ((NetworkdConversation) found.get(0)).getOtherUser().getId());
        Recorder<ConversationsInteractor.Callback<List<NetworkdConversation>>> none = conversations();
        new ConversationsInteractor(none.callback).filter("zed", 0, 10);
        assertTrue(((List<?>) none.await("onFilteredConversations")[0]).isEmpty());
    }

    @Test
    public void newConversationAndNewMessageAreAnnounced() {
        User ana = Backend.signUp("Ana", "Lopez");
        User bea = Backend.signUp("Bea", "Ruiz");
        Backend.use(ana);
        authenticate(ana);
        Backend.waitFor(() -> AtlasManager.getInstance().isAuthSync());
        Recorder<AtlasManager.Callback> conversation = new Recorder<>(AtlasManager.Callback.class);
        Recorder<AtlasManager.Callback> message = new Recorder<>(AtlasManager.Callback.class);
        AtlasManager.getInstance().registerNewConversationListener(conversation.callback);
        AtlasManager.getInstance().registerNewMessageListener(message.callback);

        String id = request(bea, ana, "Hi Ana");
        Object[] announced = conversation.await("onSuccessAtlasOperation");
        assertEquals(6, announced[0]);
        assertEquals(id, announced[1]);
        assertTrue(message.calls.isEmpty());

        Backend.use(ana);
        Recorder<MessageListInteractor.Callback<String>> accepted = new Recorder<>(MessageListInteractor.Callback.class);
        new MessageListInteractor(accepted.callback).acceptConversation(bea.getId(), "m1", id);
        assertEquals("m1", accepted.await("onSuccess")[0]);
        LayerStore.sendMessage(id, bea.getId(), "text/plain", "Hello".getBytes(StandardCharsets.UTF_8));
        announced = message.await("onSuccessAtlasOperation");
        assertEquals(5, announced[0]);
        assertEquals(id, announced[1]);
        assertEquals("Hello", handler.getMessageString(handler.getConversation(id).getLastMessage()));
        assertEquals(2, handler.countUnreadMessages());
    }
}
