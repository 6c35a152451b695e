/*
 * Drives the proximity service end to end under Robolectric. setUp grants the Bluetooth and
 * location permissions, enables the adapter, restarts the platform and starts the backend.
 * tearDown stops the platform, so each test's init is a fresh start. The first test signs up a
 * peer whose device carries a proximity id and starts the service as the tabs screen asks. It then
 * feeds one LE sighting of that peer into the scan callback and checks the result codes, the
 * connection list, the stored connection, the current person and the notification, until the clock
 * moves on and the peer is reported gone. The second test covers starting on boot and stopping on
 * a "stop" intent.
 */
package io.networkd.background;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.os.ResultReceiver;
import android.widget.ListView;

import com.brivovan.sdk.proximity.GattPeer;
import com.brivovan.sdk.proximity.NAPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.background.services.ProximityService;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.models.Connection;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.presentation.MainApplication;
import io.networkd.presentation.activities.TabsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The proximity SDK classes are instrumented so that their clock is Robolectric's (devices go stale when it is
 * advanced). The platform is a process singleton: each test starts it afresh on its own application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brivovan.sdk.proximity")
public class ProximityServiceTest {

    /**
     * The peer's proximity id: the backend ties it to the peer through the device id "NA" + it,
     * and the GATT peer answers with it, so a sighting of the device resolves to that user.
     */
    private static final String PEER_NAUID = "0123456789abcdef0123456789abcdef";

    private MainApplication app;
    /**
     * Reads and clears the locally stored user between sign-ups; its callback is a recorder that
     * nothing here waits on.
     */
    private BaseInteractor<Object> local;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // Granted, and the adapter enabled, before restartPlatform starts the platform that scans
        // over this adapter.
        shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        restartPlatform(true);
        Backend.start();
        local = new BaseInteractor<>(new Backend.Recorder<BaseInteractor.Callback<Object>>(BaseInteractor.Callback.class).callback);
    }

    @After
    public void tearDown() throws Exception {
        // Only stops the platform, so nothing it holds carries into the next test's setUp.
        restartPlatform(false);
    }

    /** Stops the platform (and readies its start latch for the next start), then starts it as the app does. */
    private void restartPlatform(boolean start) throws Exception {
        // destroy runs only on an initialised platform; on the first setUp nothing may be running
        // yet.
        if (NAPlatform.isInitialized(app)) NAPlatform.destroy(app);
        // The method is looked up by name and invoked with a null receiver, so it is static;
        // setAccessible lets the call through when its declaring class is not public.
        java.lang.reflect.Method reset = Class.forName("com.brivovan.sdk.proximity.PlatformComponent").getMethod("resetLatch");
        reset.setAccessible(true);
        reset.invoke(null);
        // With false, the platform stays stopped after the reset.
        if (start) {
            // its LE scans last ten minutes (not 5 s every 30 s), so that a sighting fed at any moment is heard
            app.getSharedPreferences("sdk-prefs", Context.MODE_PRIVATE).edit().putLong("ble_scan_time", 600_000).commit();
            // The preference above is written with commit, which returns only once it is stored,
            // so it is in place before init.
            NAPlatform.init(app, app.getApplicationKey(), app.getPackage(), app.getDefaultScanTypes(), app);
        }
    }

    @Test
    public void nearbyAppUserBecomesTopConnectionWithNotificationAndLeaves() throws Exception {
        // the peer registers its proximity id as one of its devices
        Backend.signUp("Ada", "Byron");
        // The peer's only device is the one carrying "NA" + PEER_NAUID, so the sighting below can
        // only resolve to the peer.
        Backend.registerDevice("push-ada", "NA" + PEER_NAUID);
        // The peer's id is read while the peer is still the local user; clearing afterwards lets
        // the second sign-up become the local user that sees the peer.
        String peerId = local.getUser().getId();
        local.clearUsers();
        Backend.signUp("Tim", "Lee");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        // Gives the location manager a GPS fix before the service is started.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // the tabs screen starts the service with its receiver; results are recorded on their way to it
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // Robolectric records started services without running them, so the activity's start
        // intent is taken here and the service is built from it by hand.
        final Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals("start", started.getStringExtra("PROXIMITY_SERVICE.stopkey"));
        // The screen's own receiver is kept, and each result is forwarded to it after being
        // recorded, so both the test and the list see every result. The list is synchronized since
        // results may come from another thread.
        final ResultReceiver tabs = started.getParcelableExtra("receiver");
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        started.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Recorded as "<code> <user_id>", e.g. "1 " + peerId for the sighting; the waits
                // below match these strings.
                results.add(resultCode + " " + resultData.getString("user_id"));
                tabs.send(resultCode, resultData);
            }
        });
        // Built from the altered intent, so the service answers through the recording receiver;
        // start id 1.
        Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();

        // the peer advertises the platform's service and answers the GATT introspection
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Prepares the peer to answer GATT introspection with its proximity id and device name.
        GattPeer.answerGatt(peer, PEER_NAUID, "Ada's phone", null);
        // A sighting can only be fed once the platform has registered an LE scan callback.
        Backend.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // An RSSI of -60 and an advertisement naming the platform's service, fed to the first
        // registered callback.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(peer, -60, GattPeer.advertisement(GattPeer.SERVICE));

        // Result code 1 carrying the peer's user id shows the sighting was resolved to the peer.
        Backend.waitFor(() -> results.contains("1 " + peerId));
        ListView list = activity.findViewById(R.id.section_all_connection_list);
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        // The peer heads the connections list, is stored as a connection, and is the current
        // person.
        assertEquals(peerId, ((Connection) list.getAdapter().getItem(0)).getPerson().getId());
        assertNotNull(local.getUser().getConnectionByPerson(peerId));
        assertEquals(peerId, PersonSingleton.getInstance().getPerson().getId());
        // The peer's notification is expected as the first one posted.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Ada Byron is nearby", shadowOf(posted).getContentTitle().toString());

        // unseen for a minute, the peer goes out of range at the next scan
        NAPlatform.get(app).setScanInterval(1);
        // 61 s puts the last sighting just over a minute old; the instrumented SDK reads this
        // clock, so no real time passes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // Result code 2 for the same user id marks the peer as gone.
        Backend.waitFor(() -> results.contains("2 " + peerId));
    }

    @Test
    public void bootStartsTheServiceAndStopStopsIt() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idles the main looper so the boot receiver runs and its service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(ProximityService.class.getName(), started.getComponent().getClassName());
        assertEquals("start", started.getStringExtra("PROXIMITY_SERVICE.stopkey"));
        // Built by hand from the boot intent, as services are not run on start; start id 1.
        ServiceController<ProximityService> service = Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
        // A "start" command leaves the service running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // The same service instance gets a second command, start id 2, whose "stop" key makes it
        // stop itself.
        service.withIntent(new Intent(app, ProximityService.class).putExtra("PROXIMITY_SERVICE.stopkey", "stop")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
