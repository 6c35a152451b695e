package io.networkd.domain.interactors;

import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.networkd.Backend;
import io.networkd.Backend.Recorder;
import io.networkd.data.storage.remote.models.BlockUser;
import io.networkd.domain.interactors.ConnectionsInteractor.ConnectionType;
import io.networkd.domain.interactors.ReportAbuseInteractor.ReportTag;
import io.networkd.domain.interactors.ReportAbuseInteractor.ReportType;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.PersonBasicInfo;
import io.networkd.domain.models.User;
import io.networkd.domain.vendor.layer.AtlasManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Connections seen nearby, blocks, reports and conversation requests against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    private User ana, bea;

    @Before
    public void setUp() {
        Backend.start();
        bea = Backend.signUp("Bea", "Ruiz");
        new BaseInteractor<>(new Recorder<BaseInteractor.Callback<?>>(BaseInteractor.Callback.class).callback)
                .registerPushDeviceOnServer("push-bea", "prox-bea");
        ana = Backend.signUp("Ana", "Lopez");
    }

    /** Ana's device reports Bea's proximity id (retried until Bea's device registration has landed). */
    private void seeBea() {
        Location here = new Location("test");
        here.setLatitude(40.4);
        here.setLongitude(-3.7);
        for (int i = 0; ; i++) {
            Recorder<BluetoothServiceInteractor.Callback> rec = new Recorder<>(BluetoothServiceInteractor.Callback.class);
            new BluetoothServiceInteractor(rec.callback).reportBrivovanId("prox-bea", ana.getToken(), here);
            Backend.waitFor(() -> rec.find("onReceivePerson") != null || rec.find("onError") != null);
            if (rec.find("onReceivePerson") != null) {
                assertEquals(bea.getId(), ((Person) rec.find("onReceivePerson")[1]).getId());
                return;
            }
            assertTrue("device never registered", i < 50);
        }
    }

    private static List<?> connections(ConnectionType type, String query) {
        Recorder<ConnectionsInteractor.Callback<List<Connection>>> rec = new Recorder<>(ConnectionsInteractor.Callback.class);
        ConnectionsInteractor<List<Connection>> interactor = new ConnectionsInteractor<>(rec.callback);
        if (query == null) interactor.fetchConnections(0, 10, type, 7);
        else interactor.searchConnections(query, 0, 10, 7);
        Object[] answer = rec.await(query == null ? "onFetchConnections" : "onSearchedConnections");
        assertEquals(7, answer[1]);
        return (List<?>) answer[0];
    }

    @Test
    public void listAndSearchConnections() {
        assertTrue(connections(ConnectionType.ALL, null).isEmpty());
        seeBea();
        List<?> all = connections(ConnectionType.ALL, null);
        assertEquals(1, all.size());
        assertEquals("Bea", ((Connection) all.get(0)).getPerson().getFirstName());
        assertEquals(40.4, ((Connection) all.get(0)).getLocation().getLatitude(), 1e-9);
        assertEquals(1, connections(ConnectionType.FOR_HIRE, null).size());
        assertTrue(connections(ConnectionType.SUGGESTED, null).isEmpty());
        assertEquals(1, connections(null, "ruiz").size());
        assertTrue(connections(null, "nobody").isEmpty());
    }

    @Test
    public void blockAndUnblock() {
        seeBea();
        Recorder<BlockUserInteractor.Callback> blocked = new Recorder<>(BlockUserInteractor.Callback.class);
        new BlockUserInteractor(blocked.callback).blockUser(bea.getId(), true);
        blocked.await("onBlock");
        assertTrue(connections(ConnectionType.ALL, null).isEmpty());

        Recorder<ConversationsInteractor.Callback<List<NetworkdConversation>>> rows = new Recorder<>(ConversationsInteractor.Callback.class);
        new ConversationsInteractor(rows.callback).fetchBlockUsers();
        assertEquals(bea.getId(), ((BlockUser) ((List<?>) rows.await("onFetchBlockUsers")[0]).get(0)).getUserId());

        Recorder<BlockUserListInteractor.Callback> list = new Recorder<>(BlockUserListInteractor.Callback.class);
        BlockUserListInteractor settings = new BlockUserListInteractor(list.callback);
        settings.fetchBlockedUsers();
        List<?> users = (List<?>) list.await("onFetchedBlockedUsers")[0];
        assertEquals("Bea Ruiz", ((PersonBasicInfo) users.get(0)).getDisplayName());
        settings.unblockUser(bea.getId(), 3);
        assertEquals(3, list.await("onUnblockedUser")[0]);
        assertEquals(1, connections(ConnectionType.ALL, null).size());
    }

    @Test
    public void report() {
        Recorder<ReportAbuseInteractor.Callback> rec = new Recorder<>(ReportAbuseInteractor.Callback.class);
        new ReportAbuseInteractor(rec.callback).reportAbuse(bea.getId(), ReportType.OFFENSIVE_PROFILE, bea.getId(),
                ReportTag.REPORTED_USER, ReportTag.TYPE, ReportTag.REPORTED_OBJECT_ID);
        rec.await("onReport");
        Recorder<ReportAbuseInteractor.Callback> unknown = new Recorder<>(ReportAbuseInteractor.Callback.class);
        new ReportAbuseInteractor(unknown.callback).reportAbuse("no-such-user", ReportType.UNKNOWN, "x",
                ReportTag.REPORTED_USER, ReportTag.TYPE, ReportTag.REPORTED_OBJECT_ID);
        assertEquals("User not found.", unknown.awaitError());
    }

    @Test
    public void requestConversationAndFindItSynced() {
        Recorder<AtlasManager.Callback> auth = new Recorder<>(AtlasManager.Callback.class);
        new BaseInteractor<>(null).authenticateLayer(ana, auth.callback);
        auth.await("onSuccessAtlasOperation");

        Recorder<BaseInteractor.Callback<String>> requested = new Recorder<>(BaseInteractor.Callback.class);
        Recorder<ConnectionsInteractor.Callback<?>> rec = new Recorder<>(ConnectionsInteractor.Callback.class);
        ConnectionsInteractor<?> interactor = new ConnectionsInteractor<>(rec.callback);
        interactor.requestConversation(bea.getId(), "Hi Bea", requested.callback);
        String conversationId = (String) requested.await("onSuccess")[0];
        interactor.synchronizeConversation(conversationId);
        Object[] synced = rec.await("onSuccessAtlasOperation");
        assertEquals(6, synced[0]);
        assertEquals(conversationId, synced[1]);
        assertEquals(conversationId, interactor.getConversationId(new String[]{bea.getId()}));
    }
}
