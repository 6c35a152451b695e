package com.brivovan.sdk.proximity;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import io.networkd.presentation.fragments.SampleFragment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.brivovan.sdk.proximity")
public class ProximityPlatformTest {

    private Application app;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final NADeviceStatusListener statusListener = new NADeviceStatusListener() {
        public void onInRange(NADevice d) { events.add("in " + d.getType() + " " + d.getName()); }
        public void onOutOfRange(NADevice d) { events.add("out " + d.getType() + " " + d.getName()); }
        public void onUnknown(NADevice d) { }
        public void onDeviceUpdated(NADevice d) { }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.ACCESS_FINE_LOCATION");
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        PlatformComponent.resetLatch();
    }

    @After
    public void tearDown() {
        if (NAPlatform.isInitialized(app)) {
            NAPlatform.destroy(app);
        }
    }

    private NAPlatform start(NAScanType... types) {
        NAPlatform.init(app, "test-key", "io.networkd", Arrays.asList(types), new NARegistrationListener() {
            public void onEnabled() { events.add("enabled"); }
            public void onDisabled() { events.add("disabled"); }
        });
        NAPlatform platform = NAPlatform.get(app);
        platform.registerDeviceStatusListener(statusListener);
        return platform;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private BluetoothAdapter.LeScanCallback awaitLeScan() throws Exception {
        final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        return shadowOf(adapter).getLeScanCallbacks().iterator().next();
    }

    @Test
    public void platformStartsScanningTheChosenTypes() throws Exception {
        NAPlatform platform = start(NAScanType.BRIVOVAN, NAScanType.WIFI);
        assertTrue(NAPlatform.isInitialized(app));
        assertEquals("io.networkd", NAProximityPreferences.get().getPackage());
        assertTrue(platform.getBrivoVanId().startsWith("NA"));
        assertTrue(platform.isEnabled(NAScanType.BRIVOVAN));
        assertFalse(platform.isEnabled(NAScanType.BLUETOOTH));
        assertNotNull(awaitLeScan());
    }

    @Test
    public void leSightingBecomesDeviceInRangeThenOutOfRangeWhenStale() throws Exception {
        NAPlatform platform = start(NAScanType.WEARABLE);
        final int[] observed = {0};
        platform.registerDeviceObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() { observed[0]++; }
        });
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        awaitLeScan().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, GattPeer.advertisement("ADABFB00-6E7D-4601-BDA2-BFFAA68956BA"));

        waitFor(() -> events.contains("in WEARABLE Fitbit Zip"));
        List<NADevice> devices = platform.getAllDevicesByType(NADeviceType.WEARABLE);
        assertEquals(1, devices.size());
        assertEquals(NADeviceStatus.IN_RANGE, devices.get(0).getStatus());
        assertTrue(devices.get(0).getId().startsWith("WE"));
        waitFor(() -> observed[0] > 0);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ScanStats.getInstance().removeStaleDevices();
        assertTrue(events.contains("out WEARABLE Fitbit Zip"));
        assertTrue(platform.getAllDevicesByType(NADeviceType.WEARABLE).isEmpty());
    }

    /** The sample screen stops hearing of device changes once it is stopped. */
    @Test
    public void stoppedSampleScreenIsNoLongerToldOfDeviceChanges() throws Exception {
        start(NAScanType.WEARABLE);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, new SampleFragment()).commitNow();
        TabHost tabs = (TabHost) screen.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(SampleFragment.TAB_LIST);
        final int[] changes = {0};
        ((ListView) tabs.getCurrentView()).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() { changes[0]++; }
        });
        screen.pause().stop();

        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        awaitLeScan().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -60, GattPeer.advertisement("ADABFB00-6E7D-4601-BDA2-BFFAA68956BA"));
        waitFor(() -> events.contains("in WEARABLE Fitbit Zip"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, changes[0]);
    }

    @Test
    public void wifiScanResultBecomesWifiDevice() throws Exception {
        NAPlatform platform = start(NAScanType.WIFI);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult result = new ScanResult();
        result.SSID = "Office";
        result.BSSID = "aa:bb:cc:dd:ee:ff";
        result.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
        waitFor(() -> WifiScanner.getInstance().isScanEnabled() && isWifiReceiverRegistered());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        waitFor(() -> events.contains("in WIFI Office"));
        NADevice device = platform.getAllDevicesByType(NADeviceType.WIFI).get(0);
        assertEquals(DeviceIdFactory.toDeviceId(NADeviceType.WIFI, "aa:bb:cc:dd:ee:ff"), device.getId());
    }

    private boolean isWifiReceiverRegistered() {
        return !shadowOf(app).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty();
    }

    @Test
    public void switchingScanTypesChangesWhatIsScanned() throws Exception {
        NAPlatform platform = start(NAScanType.WEARABLE);
        platform.stopScanWithScanTypes(NAScanType.WEARABLE);
        assertFalse(platform.isEnabled(NAScanType.WEARABLE));
        assertFalse(BluetoothScanner.getInstance().isScanEnabled());

        platform.startScanWithScanTypes(NAScanType.IBEACON);
        assertTrue(platform.isScanning(NADeviceType.IBEACON));
        assertTrue(BluetoothScanner.getInstance().isScanEnabled());
        assertNotNull(awaitLeScan());
    }

    @Test
    public void appKeyAnswerRules() throws Exception {
        // the check's own components only, so that no start-up check runs beside the test's
        AsyncExecutor executor = new AsyncExecutor(app);
        NAProximityPreferences.setInstance(new NAProximityPreferences(app));
        NotificationDispatcher.setInstance(new NotificationDispatcher(app));
        AppCheck.setInstance(new AppCheck(app));
        NotificationDispatcher.getInstance().addRegistrationListener(new NARegistrationListener() {
            public void onEnabled() { events.add("enabled"); }
            public void onDisabled() { events.add("disabled"); }
        });
        final JSONObject[] answer = {null};
        ApiClient.setInstance(new ApiClient(app) {
            @Override
            public JSONObject checkApp() throws IOException {
                if (answer[0] == null) throw new IOException("unreachable");
                return answer[0];
            }
        });
        events.clear();

        answer[0] = new JSONObject("{\"status\":\"revoked\",\"description\":\"bad key\"}");
        AppCheck.getInstance().checkServer();
        assertFalse(NAProximityPreferences.get().getAppKeyStatus());
        assertEquals(Collections.singletonList("disabled"), events);

        answer[0] = null;
        AppCheck.getInstance().checkServer();
        assertFalse(NAProximityPreferences.get().getAppKeyStatus());
        executor.onDestroy(app);
    }

    @Test
    public void messageIsWrittenToANearbyPeerAndThePeersMessageIsReceived() throws Exception {
        NAPlatform platform = start(NAScanType.BRIVOVAN);
        platform.enablePrivateAnnounce(true);
        platform.registerMessageListener(new NAMessageListener() {
            public void onMessageSent(NAMessage m) { events.add("sent " + new String(m.getData())); }
            public void onMessageFail(NAMessage m) { events.add("failed"); }
            public void onMessageReceive(NAMessage m) { events.add("received " + new String(m.getData()) + " from " + m.getSenderDeviceId()); }
        });
        BluetoothDevice peer = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothGattService service = GattPeer.answerGatt(peer, "0123456789abcdef", "Ada's phone", "hi".getBytes());
        awaitLeScan().onLeScan(peer, -60, GattPeer.advertisement(GattPeer.SERVICE));
        waitFor(() -> events.contains("in BRIVOVAN Ada's phone") && events.contains("received hi from NA0123456789abcdef"));

        NADeviceImpl device = (NADeviceImpl) platform.getAllDevicesByType(NADeviceType.BRIVOVAN).get(0);
        assertTrue(platform.sendMessage(NAMessageImpl.buildMessageForDelivery(device, "hello")));
        waitFor(() -> events.contains("sent hello"));
        assertEquals("hello", new String(GattPeer.characteristic(service, "8013").getValue()));
    }
}
