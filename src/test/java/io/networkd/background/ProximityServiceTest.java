package io.networkd.background;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.os.ResultReceiver;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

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

    private static final String PLATFORM_SERVICE = "00000000-FFFF-4FFA-8FFF-4E6577416572";
    private static final String PEER_NAUID = "0123456789abcdef0123456789abcdef";

    private MainApplication app;
    private BaseInteractor<Object> local;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        restartPlatform(true);
        Backend.start();
        local = new BaseInteractor<>(new Backend.Recorder<BaseInteractor.Callback<Object>>(BaseInteractor.Callback.class).callback);
    }

    @After
    public void tearDown() throws Exception {
        restartPlatform(false);
    }

    /** Stops the platform (and readies its start latch for the next start), then starts it as the app does. */
    private void restartPlatform(boolean start) throws Exception {
        if (NAPlatform.isInitialized(app)) NAPlatform.destroy(app);
        java.lang.reflect.Method reset = Class.forName("com.brivovan.sdk.proximity.PlatformComponent").getMethod("resetLatch");
        reset.setAccessible(true);
        reset.invoke(null);
        if (start) {
            // its LE scans last ten minutes (not 5 s every 30 s), so that a sighting fed at any moment is heard
            app.getSharedPreferences("sdk-prefs", Context.MODE_PRIVATE).edit().putLong("ble_scan_time", 600_000).commit();
            NAPlatform.init(app, app.getApplicationKey(), app.getPackage(), app.getDefaultScanTypes(), app);
        }
    }

    @Test
    public void nearbyAppUserBecomesTopConnectionWithNotificationAndLeaves() throws Exception {
        // the peer registers its proximity id as one of its devices
        Backend.signUp("Ada", "Byron");
        local.registerPushDeviceOnServer("push-ada", "NA" + PEER_NAUID);
        Backend.waitFor(() -> ShadowLog.getLogsForTag("networkd").toString().contains("Device registered successful"));
        String peerId = local.getUser().getId();
        local.clearUsers();
        Backend.signUp("Tim", "Lee");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // the tabs screen starts the service with its receiver; results are recorded on their way to it
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        final Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals("start", started.getStringExtra("PROXIMITY_SERVICE.stopkey"));
        final ResultReceiver tabs = started.getParcelableExtra("receiver");
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());
        started.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode + " " + resultData.getString("user_id"));
                tabs.send(resultCode, resultData);
            }
        });
        Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();

        // the peer advertises the platform's service and answers the GATT introspection
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        answerGattAsPeer(peer, PEER_NAUID, "Ada's phone");
        Backend.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(peer, -60, advertisement(PLATFORM_SERVICE));

        Backend.waitFor(() -> results.contains("1 " + peerId));
        ListView list = activity.findViewById(R.id.section_all_connection_list);
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(peerId, ((Connection) list.getAdapter().getItem(0)).getPerson().getId());
        assertNotNull(local.getUser().getConnectionByPerson(peerId));
        assertEquals(peerId, PersonSingleton.getInstance().getPerson().getId());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Ada Byron is nearby", shadowOf(posted).getContentTitle().toString());

        // unseen for a minute, the peer goes out of range at the next scan
        NAPlatform.get(app).setScanInterval(1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Backend.waitFor(() -> results.contains("2 " + peerId));
    }

    @Test
    public void bootStartsTheServiceAndStopStopsIt() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(ProximityService.class.getName(), started.getComponent().getClassName());
        assertEquals("start", started.getStringExtra("PROXIMITY_SERVICE.stopkey"));
        ServiceController<ProximityService> service = Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        service.withIntent(new Intent(app, ProximityService.class).putExtra("PROXIMITY_SERVICE.stopkey", "stop")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** An LE advertisement listing one 128-bit service, least significant byte first. */
    private static byte[] advertisement(String serviceUuid) {
        UUID id = UUID.fromString(serviceUuid);
        ByteBuffer uuid = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        byte[] record = new byte[31];
        record[0] = 17;
        record[1] = 0x07;
        for (int i = 0; i < 16; i++) record[2 + i] = uuid.get(15 - i);
        return record;
    }

    /** Answers GATT connections to the device as a peer of the platform with that id and name does. */
    private static void answerGattAsPeer(BluetoothDevice device, String nauid, String name) {
        final BluetoothGattService service = new BluetoothGattService(UUID.fromString(PLATFORM_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ByteBuffer control = ByteBuffer.allocate(24).put(new byte[8]).putShort((short) name.length()).putShort((short) nauid.length())
                .putShort((short) -1).putShort((short) -1).putShort((short) PLATFORM_SERVICE.length()).putShort((short) -1);
        characteristic(service, "8001", new byte[0]); // present when the peer speaks the current protocol
        characteristic(service, "8021", control.array());
        characteristic(service, "8011", nauid.getBytes());
        characteristic(service, "8010", name.getBytes());
        characteristic(service, "8015", PLATFORM_SERVICE.getBytes());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            final BluetoothGattCallback session = shadowOf(gatt).getGattCallback();
            // the stack reports a disconnection later, and never after close(); the shadow reports it at once
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) session.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    session.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    session.onCharacteristicRead(g, c, status);
                }
            });
        });
    }

    private static void characteristic(BluetoothGattService service, String code, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("444E4241-0000-4000-" + code + "-4E6577416572"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        service.addCharacteristic(c);
    }
}
