/*
 * Robolectric tests that drive the proximity SDK from outside. start initializes the platform with
 * chosen scan types and records registration and range callbacks as strings in events. Each test
 * then feeds in simulated input and polls with waitFor until the expected event appears; the input
 * is an LE scan result through the adapter's registered callback, a Wi-Fi scan broadcast, a GATT
 * peer built by GattPeer, or SDK components built by hand. waitFor idles the main looper between
 * polls, so work posted there and background work both move on. setUp prepares permissions, the
 * adapter and the component latch, and tearDown destroys any platform still running so its
 * singletons do not carry into the next test.
 */
package com.brivovan.sdk.proximity;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowSystemClock;

import io.networkd.presentation.fragments.SampleFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * application = Application.class runs a plain Application rather than any class a manifest names,
 * and instrumentedPackages has Robolectric instrument the SDK's package as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.brivovan.sdk.proximity")
public class ProximityPlatformTest {

    private Application app;
    /**
     * Synchronized because SDK callbacks can add to it from other threads while waitFor reads it
     * on the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only range changes are recorded, as "in <type> <name>" and "out <type> <name>"; these are
     * the strings the tests wait for.
     */
    private final NADeviceStatusListener statusListener = new NADeviceStatusListener() {
        public void onInRange(NADevice d) { events.add("in " + d.getType() + " " + d.getName()); }
        public void onOutOfRange(NADevice d) { events.add("out " + d.getType() + " " + d.getName()); }
        public void onUnknown(NADevice d) { }
        public void onDeviceUpdated(NADevice d) { }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted and the adapter enabled before any start, so the scanners find
        // Bluetooth usable; the two classic-scanner tests switch support off afterwards through
        // ShadowBluetoothAdapter.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.ACCESS_FINE_LOCATION");
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
        // This reset runs before any component is built here, and the restart test calls it again
        // between destroy and the second start.
        PlatformComponent.resetLatch();
    }

    @After
    public void tearDown() {
        // Some tests never start the platform and one destroys it itself, so destroy runs only
        // while a platform is still initialized.
        if (NAPlatform.isInitialized(app)) {
            NAPlatform.destroy(app);
        }
    }

    private NAPlatform start(NAScanType... types) {
        // The key and package strings reach the SDK's preferences, as the first test checks
        // through getPackage.
        NAPlatform.init(app, "test-key", "io.networkd", Arrays.asList(types), new NARegistrationListener() {
            public void onEnabled() { events.add("enabled"); }
            public void onDisabled() { events.add("disabled"); }
        });
        NAPlatform platform = NAPlatform.get(app);
        // Every test that starts the platform hears range changes through statusListener unless it
        // unregisters it, as the listener test does.
        platform.registerDeviceStatusListener(statusListener);
        return platform;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second real-time limit. Each round idles the main looper so work the SDK posted
        // there runs, then sleeps 20 ms so background threads can advance before the condition is
        // checked again.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private BluetoothAdapter.LeScanCallback awaitLeScan() throws Exception {
        final BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // LE scanning starts asynchronously, so the callback is polled for. The first registered
        // one is returned, and tests call onLeScan on it to report a sighting.
        waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        return shadowOf(adapter).getLeScanCallbacks().iterator().next();
    }

    @Test
    public void platformStartsScanningTheChosenTypes() throws Exception {
        NAPlatform platform = start(NAScanType.BRIVOVAN, NAScanType.WIFI);
        assertTrue(NAPlatform.isInitialized(app));
        assertEquals("io.networkd", NAProximityPreferences.get().getPackage());
        // WIFI is also requested but not checked here. The requested BRIVOVAN reads as enabled and
        // the unrequested BLUETOOTH does not.
        assertTrue(platform.getBrivoVanId().startsWith("NA"));
        assertTrue(platform.isEnabled(NAScanType.BRIVOVAN));
        assertFalse(platform.isEnabled(NAScanType.BLUETOOTH));
        assertNotNull(awaitLeScan());
    }

    @Test
    public void leSightingBecomesDeviceInRangeThenOutOfRangeWhenStale() throws Exception {
        NAPlatform platform = start(NAScanType.WEARABLE);
        // An array holds the count so the anonymous observer can change it.
        final int[] observed = {0};
        platform.registerDeviceObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() { observed[0]++; }
        });
        // One advertisement at -60 dBm listing a single service UUID, which the awaited event
        // shows the SDK reports as a wearable.
        awaitLeScan().onLeScan(peer(), -60, GattPeer.advertisement("ADABFB00-6E7D-4601-BDA2-BFFAA68956BA"));

        waitFor(() -> events.contains("in WEARABLE Fitbit Zip"));
        List<NADevice> devices = platform.getAllDevicesByType(NADeviceType.WEARABLE);
        assertEquals(1, devices.size());
        assertEquals(NADeviceStatus.IN_RANGE, devices.get(0).getStatus());
        // Wearable device ids start with WE, as the platform's own id starts with NA.
        assertTrue(devices.get(0).getId().startsWith("WE"));
        waitFor(() -> observed[0] > 0);

        // The clock moves 61 seconds past the sighting and the stale sweep is called directly
        // rather than waited for. That lets the out-of-range event and the removal be checked at
        // once, without waitFor.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        DeviceManager.getInstance().removeStaleDevices();
        assertTrue(events.contains("out WEARABLE Fitbit Zip"));
        assertTrue(platform.getAllDevicesByType(NADeviceType.WEARABLE).isEmpty());
    }

    /** The sample screen stops hearing of device changes once it is stopped. */
    @Test
    public void stoppedSampleScreenIsNoLongerToldOfDeviceChanges() throws Exception {
        start(NAScanType.WEARABLE);
        // setup runs the activity through create, start and resume; commitNow attaches
        // SampleFragment at once, so its tab host can be found on the next line.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.get().getFragmentManager().beginTransaction().add(android.R.id.content, new SampleFragment()).commitNow();
        TabHost tabs = (TabHost) screen.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(SampleFragment.TAB_LIST);
        // The observer counts changes of the adapter behind the list tab.
        final int[] changes = {0};
        ((ListView) tabs.getCurrentView()).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() { changes[0]++; }
        });
        // The screen is stopped before the sighting, so any change counted afterwards would have
        // reached a stopped screen.
        screen.pause().stop();

        awaitLeScan().onLeScan(peer(), -60, GattPeer.advertisement("ADABFB00-6E7D-4601-BDA2-BFFAA68956BA"));
        waitFor(() -> events.contains("in WEARABLE Fitbit Zip"));
        // Idled once more after the in-range event, so any change the screen posted to the main
        // looper has run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, changes[0]);
    }

    @Test
    public void majorMinorOrderSortsByTypeThenMajor() throws Exception {
        start(NAScanType.IBEACON);
        // The two iBeacons get trailing values 1, 5 and 2, 0. desk compares greater although its
        // second value is lower, so the first value decides first.
        NADevice door = NADeviceImpl.getOrBuild(NADeviceType.IBEACON, "Door", "IBdoor", "door", null, null, "", 1, 5);
        NADevice desk = NADeviceImpl.getOrBuild(NADeviceType.IBEACON, "Desk", "IBdesk", "desk", null, null, "", 2, 0);
        NADevice office = NADeviceImpl.getOrBuild(NADeviceType.WIFI, "Office", "WFoffice", "office", null, null);
        assertTrue(NADevice.COMPARATOR_MAJOR_MINOR.compare(desk, door) > 0);
        List<NADevice> devices = new ArrayList<>(Arrays.asList(office, door));
        // Sorting puts the iBeacon before the Wi-Fi device, though the list started with the Wi-Fi
        // one.
        Collections.sort(devices, NADevice.COMPARATOR_MAJOR_MINOR);
        assertEquals(Arrays.asList(door, office), devices);
    }

    @Test
    public void wifiScanResultBecomesWifiDevice() throws Exception {
        NAPlatform platform = start(NAScanType.WIFI);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A single result with SSID, BSSID and a -50 level is queued on the shadow WifiManager for
        // the SDK to read when the broadcast arrives.
        ScanResult result = new ScanResult();
        result.SSID = "Office";
        result.BSSID = "aa:bb:cc:dd:ee:ff";
        result.level = -50;
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
        // The broadcast goes out only once scanning is on and a receiver for it is registered;
        // sent earlier, nothing would receive it and the event would never come.
        waitFor(() -> WifiScanner.getInstance().isScanEnabled() && isWifiReceiverRegistered());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        waitFor(() -> events.contains("in WIFI Office"));
        NADevice device = platform.getAllDevicesByType(NADeviceType.WIFI).get(0);
        // The device name comes from the SSID, as the awaited event shows, but the id is derived
        // from the BSSID.
        assertEquals(DeviceIdFactory.toDeviceId(NADeviceType.WIFI, "aa:bb:cc:dd:ee:ff"), device.getId());
    }

    private boolean isWifiReceiverRegistered() {
        return !shadowOf(app).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty();
    }

    @Test
    public void switchingScanTypesChangesWhatIsScanned() throws Exception {
        NAPlatform platform = start(NAScanType.WEARABLE);
        // Stopping the only requested type switches off the Bluetooth scanner as well.
        platform.stopScanWithScanTypes(NAScanType.WEARABLE);
        assertFalse(platform.isEnabled(NAScanType.WEARABLE));
        assertFalse(BluetoothScanner.getInstance().isScanEnabled());

        // Starting another LE type afterwards turns the scanner back on, and a new LE scan
        // callback appears.
        platform.startScanWithScanTypes(NAScanType.IBEACON);
        assertTrue(platform.isScanning(NADeviceType.IBEACON));
        assertTrue(BluetoothScanner.getInstance().isScanEnabled());
        assertNotNull(awaitLeScan());
    }

    @Test
    public void classicScannerGetsReadyOnADeviceWithoutBluetooth() throws Exception {
        // Bluetooth is reported unsupported before any component is built.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AsyncExecutor executor = new AsyncExecutor(app);
        // The latch count is read before the scanner exists. The count dropping afterwards shows
        // the scanner reached ready even without an adapter.
        final long count = PlatformComponent.sLatch.getCount();
        ClassicBluetoothScanner scanner = new ClassicBluetoothScanner(app);
        waitFor(() -> PlatformComponent.sLatch.getCount() < count);
        assertFalse(scanner.isAdapterAvailable());
        // These components were built by hand outside any platform, so the test destroys them
        // itself.
        scanner.onDestroy(app);
        executor.onDestroy(app);
    }

    @Test
    public void classicPowerCycleWithoutBluetoothLeavesTheLooperRunning() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start(NAScanType.BLUETOOTH);
        // The power cycle runs with no Bluetooth support; the task posted afterwards can run only
        // if the executor's looper is still alive.
        ClassicBluetoothScanner.getInstance().powerCycleAdapter();
        AsyncExecutor.getInstance().runOnLooper(() -> events.add("looper ran"));
        waitFor(() -> events.contains("looper ran"));
    }

    @Test
    public void bluetoothDeviceConnectingAfterDestroyIsNotHandled() throws Exception {
        start(NAScanType.BLUETOOTH);
        Intent connected = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, peer());
        // The broadcast goes out only after its receiver is known to be registered and the
        // platform is destroyed. The test has no assertion and passes unless delivering the
        // broadcast throws on the main looper.
        waitFor(() -> !shadowOf(app).getReceiversForIntent(connected).isEmpty());
        NAPlatform.destroy(app);
        app.sendBroadcast(connected);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appKeyAnswerRules() throws Exception {
        // the check's own components only, so that no start-up check runs beside the test's
        AsyncExecutor executor = new AsyncExecutor(app);
        // Each singleton is replaced with a fresh instance, so checkServer reads this test's
        // preferences, dispatcher and API client.
        NAProximityPreferences.setInstance(new NAProximityPreferences(app));
        NotificationDispatcher.setInstance(new NotificationDispatcher(app));
        AppCheck.setInstance(new AppCheck(app));
        NotificationDispatcher.getInstance().addRegistrationListener(new NARegistrationListener() {
            public void onEnabled() { events.add("enabled"); }
            public void onDisabled() { events.add("disabled"); }
        });
        final JSONObject[] answer = {null};
        // checkApp returns whatever answer holds, and throws IOException while it is null, which
        // makes the second check's request fail.
        ApiClient.setInstance(new ApiClient(app) {
            @Override
            public JSONObject checkApp() throws IOException {
                if (answer[0] == null) throw new IOException("unreachable");
                return answer[0];
            }
        });
        // Cleared so only events from the checks below are counted.
        events.clear();

        // A revoked status sets the key status false and raises exactly one disabled event.
        answer[0] = new JSONObject("{\"status\":\"revoked\",\"description\":\"bad key\"}");
        AppCheck.getInstance().checkServer();
        assertFalse(NAProximityPreferences.get().getAppKeyStatus());
        assertEquals(Collections.singletonList("disabled"), events);

        answer[0] = null;
        // With the request failing, the key status remains false, as the revoked answer left it.
        AppCheck.getInstance().checkServer();
        assertFalse(NAProximityPreferences.get().getAppKeyStatus());
        executor.onDestroy(app);
    }

    @Test
    public void unscheduleCancelsATaskScheduledWithoutTracking() throws Exception {
        AsyncExecutor executor = new AsyncExecutor(app);
        AsyncExecutor.SafeRunnable task = new AsyncExecutor.SafeRunnable() {
            protected void runMe() { events.add("task ran"); }
        };
        // Both tasks go in with false as the last argument; the first is due after 100 ms and the
        // second after 300 ms.
        executor.schedule(task, 100, TimeUnit.MILLISECONDS, false);
        executor.schedule(new AsyncExecutor.SafeRunnable() {
            protected void runMe() { events.add("later task ran"); }
        }, 300, TimeUnit.MILLISECONDS, false);
        executor.unschedule(task);
        // Once the 300 ms task has run, the 100 ms one would have run too, so its absence shows
        // unschedule removed it.
        waitFor(() -> events.contains("later task ran"));
        assertFalse(events.contains("task ran"));
        executor.onDestroy(app);
    }

    @Test
    public void requestCarriesTheCallersBasicAuthCredentials() throws Exception {
        // The expected header follows the Basic scheme: "Basic " followed by the Base64 of
        // user:password.
        final String credentials = "Basic " + Base64.getEncoder().encodeToString("ada:secret".getBytes());
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/private", exchange -> {
            boolean allowed = credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = (allowed ? "welcome" : "denied").getBytes();
            // Every answer carries a Basic challenge, so the test passes whether the client sends
            // credentials up front or only after the 401.
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"private\"");
            exchange.sendResponseHeaders(allowed ? 200 : 401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The user and password passed here are the ones the server checks for, so reading
            // welcome shows the header matched.
            InputStream response = new HTTPRequestHelper(app).executeRequest("test", HTTPRequestHelper.RequestType.GET_TYPE,
                    "http://127.0.0.1:" + server.getAddress().getPort(), "/private", "ada", "secret", null, null);
            assertEquals("welcome", new BufferedReader(new InputStreamReader(response)).readLine());
        } finally {
            // The server is stopped in finally, with no delay, even when the request or the
            // assertion fails.
            server.stop(0);
        }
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
        BluetoothDevice peer = peer();
        // The peer offers the id 0123456789abcdef, a name and the message hi; the advertisement
        // below lists GattPeer.SERVICE, which leads the SDK to this GATT peer.
        BluetoothGattService service = GattPeer.answerGatt(peer, "0123456789abcdef", "Ada's phone", "hi".getBytes());
        awaitLeScan().onLeScan(peer, -60, GattPeer.advertisement(GattPeer.SERVICE));
        // Both must arrive: the range event with the peer's name, and its message, whose sender id
        // is NA followed by the peer's id.
        waitFor(() -> events.contains("in BRIVOVAN Ada's phone") && events.contains("received hi from NA0123456789abcdef"));

        NADeviceImpl device = (NADeviceImpl) platform.getAllDevicesByType(NADeviceType.BRIVOVAN).get(0);
        assertTrue(platform.sendMessage(NAMessageImpl.buildMessageForDelivery(device, "hello")));
        waitFor(() -> events.contains("sent hello"));
        // 8013 is where GattPeer keeps what the caller writes, so the sent text must end up there.
        assertEquals("hello", new String(GattPeer.characteristic(service, "8013").getValue()));
    }

    private BluetoothDevice peer() {
        // The same fixed address every time, so all calls in one test refer to the one device
        // whose GATT connection answerGatt intercepts.
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    /** Records sent and failed messages in events; returns the list that received messages go to. */
    private List<NAMessage> listenForMessages(NAPlatform platform) {
        // Received messages go to their own list, not to events, so tests can read their data and
        // reply to them.
        final List<NAMessage> received = Collections.synchronizedList(new ArrayList<NAMessage>());
        platform.registerMessageListener(new NAMessageListener() {
            public void onMessageSent(NAMessage m) { events.add("sent " + new String(m.getData())); }
            public void onMessageFail(NAMessage m) { events.add("failed"); }
            public void onMessageReceive(NAMessage m) { received.add(m); }
        });
        return received;
    }

    @Test
    public void replyToAReceivedMessageGoesBackToItsSender() throws Exception {
        NAPlatform platform = start(NAScanType.BRIVOVAN);
        platform.enablePrivateAnnounce(true);
        final List<NAMessage> received = listenForMessages(platform);
        BluetoothGattService service = GattPeer.answerGatt(peer(), "0123456789abcdef", "Ada's phone", "hi".getBytes());
        awaitLeScan().onLeScan(peer(), -60, GattPeer.advertisement(GattPeer.SERVICE));
        waitFor(() -> !received.isEmpty());

        // getReply addresses the answer to the received message's sender, the NA-prefixed peer id,
        // without the test looking up any device.
        NAMessage reply = received.get(0).getReply();
        reply.setData("hey".getBytes());
        reply.send();
        assertEquals("NA0123456789abcdef", reply.getDestinationDeviceId());
        waitFor(() -> events.contains("sent hey"));
        assertEquals("hey", new String(GattPeer.characteristic(service, "8013").getValue()));
    }

    @Test
    public void twoMessagesQueuedForAPeerAreWrittenAndThePeerIsStillRead() throws Exception {
        NAPlatform platform = start(NAScanType.BRIVOVAN);
        platform.enablePrivateAnnounce(true);
        final List<NAMessage> received = listenForMessages(platform);
        final CountDownLatch queued = new CountDownLatch(1);
        // This stack holds back the connected callback until the latch opens, for at most ten
        // seconds, so the connection cannot complete before both messages are queued.
        BluetoothGattService service = GattPeer.answerGatt(peer(), "0123456789abcdef", "Ada's phone", "hi".getBytes(), new GattPeer.Stack() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                try {
                    queued.await(10, TimeUnit.SECONDS); // the connection comes up once both messages wait
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                super.onConnectionStateChange(g, status, newState);
            }
        });
        // The device is built directly from the peer's address and GattPeer.SERVICE rather than
        // from a sighting, so the sends go out without any LE scan.
        NADeviceImpl ada = NADeviceImpl.getOrBuild(NADeviceType.BRIVOVAN, "Ada's phone", "NA0123456789abcdef", peer().getAddress(), GattPeer.SERVICE, null);
        assertTrue(platform.sendMessage(NAMessageImpl.buildMessageForDelivery(ada, "one")));
        assertTrue(platform.sendMessage(NAMessageImpl.buildMessageForDelivery(ada, "two")));
        // The latch is released only after both sends were accepted.
        queued.countDown();

        waitFor(() -> events.contains("sent two") && !received.isEmpty());
        assertTrue(events.contains("sent one"));
        assertEquals("hi", new String(received.get(0).getData()));
        // 8013 keeps only the last write, so two shows the second message was written after the
        // first, while the peer's hi was still read.
        assertEquals("two", new String(GattPeer.characteristic(service, "8013").getValue()));
    }

    @Test
    public void peerWhoseServiceDiscoveryFailsOnceIsFoundOnTheRetry() throws Exception {
        start(NAScanType.BRIVOVAN);
        final int[] discoveries = {0};
        GattPeer.answerGatt(peer(), "0123456789abcdef", "Ada's phone", null, new GattPeer.Stack() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // Only the first discovery result is turned into GATT_FAILURE and later ones pass
                // through, so the in-range event can come only from a retried discovery.
                super.onServicesDiscovered(g, discoveries[0]++ == 0 ? BluetoothGatt.GATT_FAILURE : status);
            }
        });
        awaitLeScan().onLeScan(peer(), -60, GattPeer.advertisement(GattPeer.SERVICE));
        waitFor(() -> events.contains("in BRIVOVAN Ada's phone"));
    }

    @Test
    public void readResultOnAnotherCharacteristicEndsTheSessionWithoutThrowing() throws Exception {
        start(NAScanType.BRIVOVAN);
        // An array holder lets the stack refer to the service, which answerGatt returns only after
        // the stack is built.
        final BluetoothGattService[] service = {null};
        service[0] = GattPeer.answerGatt(peer(), "0123456789abcdef", "Ada's phone", null, new GattPeer.Stack() {
            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                try {
                    // Every read result is reported with characteristic 8011, whatever was read;
                    // an exception escaping the SDK's callback is caught here and recorded.
                    super.onCharacteristicRead(g, GattPeer.characteristic(service[0], "8011"), status);
                } catch (RuntimeException e) {
                    events.add("thrown into the stack");
                } finally {
                    events.add("read answered");
                }
            }
        });
        awaitLeScan().onLeScan(peer(), -60, GattPeer.advertisement(GattPeer.SERVICE));
        // read answered marks that at least one read result was delivered, so the check below does
        // not pass vacuously.
        waitFor(() -> events.contains("read answered"));
        assertFalse(events.contains("thrown into the stack"));
    }

    @Test
    public void listenerThatUnregistersInItsCallbackLeavesTheOthersNotified() throws Exception {
        final NAPlatform platform = start(NAScanType.WEARABLE);
        // statusListener is removed and then registered again after the self-removing listener. It
        // must still be called even though that listener removes itself during the same dispatch.
        platform.unregisterDeviceStatusListener(statusListener);
        platform.registerDeviceStatusListener(new NADeviceStatusListener() {
            public void onInRange(NADevice d) { platform.unregisterDeviceStatusListener(this); }
            public void onOutOfRange(NADevice d) { }
            public void onUnknown(NADevice d) { }
            public void onDeviceUpdated(NADevice d) { }
        });
        platform.registerDeviceStatusListener(statusListener);
        awaitLeScan().onLeScan(peer(), -60, GattPeer.advertisement("ADABFB00-6E7D-4601-BDA2-BFFAA68956BA"));
        waitFor(() -> events.contains("in WEARABLE Fitbit Zip"));
    }

    @Test
    public void aDeviceSeenAgainIsTheCachedOne() throws Exception {
        start(NAScanType.WEARABLE);
        // an id left to be derived from the address
        NADeviceImpl local = NADeviceImpl.getOrBuild(NADeviceType.WEARABLE, "Band", null, "00:11:22:33:44:66", null, null);
        // The same type, name and address with no id give back the same instance.
        assertSame(local, NADeviceImpl.getOrBuild(NADeviceType.WEARABLE, "Band", null, "00:11:22:33:44:66", null, null));
        // an area server id in upper case
        DeviceRecord record = new DeviceRecord(NADeviceType.BRIVOVAN, "Ada's phone", "NA0123ABCD", "app");
        // The same record passed twice yields one cached device.
        assertSame(NADeviceImpl.getOrBuildRemote(record), NADeviceImpl.getOrBuildRemote(record));
    }

    @Test
    public void signalStrengthGivesZeroToFivePowerbars() throws Exception {
        start(NAScanType.WEARABLE);
        NADeviceImpl device = NADeviceImpl.getOrBuild(NADeviceType.WEARABLE, "Band", null, "00:11:22:33:44:66", null, null);
        // The asserts fix three points: -110 gives no bars, -60 gives 4, and -40 reaches the top
        // level NUM_POWERBAR_LEVELS.
        device.setSignalStrength(-60);
        assertEquals(4, device.getPowerbars());
        device.setSignalStrength(-40);
        assertEquals(NADeviceImpl.NUM_POWERBAR_LEVELS, device.getPowerbars());
        device.setSignalStrength(-110);
        assertEquals(0, device.getPowerbars());
    }

    @Test
    public void areaReportTimesUseAsciiDigitsInAnArabicLocale() throws Exception {
        start(NAScanType.WEARABLE);
        NADeviceImpl device = NADeviceImpl.getOrBuild(NADeviceType.WEARABLE, "Band", null, "00:11:22:33:44:66", null, null);
        device.setSignalStrength(-60);
        Locale locale = Locale.getDefault();
        // Arabic as used in Egypt defaults to Arabic-Indic digits, so a timestamp formatted with
        // the default locale would fail the pattern below.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            JSONObject report = NAPubnubHandler.buildReport(Collections.<NADevice>singletonList(device), null, false);
            String lastSeen = report.getJSONObject("observed").getJSONArray("nonBrivovanDevices").getJSONObject(0).getString("lastSeen");
            // The pattern requires ASCII digits in the form year-month-dayThh:mm:ss with a numeric
            // offset such as +0200.
            assertTrue(lastSeen, lastSeen.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}[+-][0-9]{4}"));
        } finally {
            // Restored in finally so later tests keep the original default locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void areaPayloadWithAnUnknownDeviceTypeKeepsTheKnownDevices() {
        // The present section holds a tags list beside one listed device. Parsing keeps the listed
        // device and the absent id, so the unrecognized list does not stop the rest from being
        // read.
        PubNubPayload payload = PubNubPayload.parse("{\"devices\":{\"present\":{\"tags\":[{\"id\":\"x\"}],"
                + "\"brivovanDevices\":[{\"deviceId\":\"NA0123\",\"name\":\"Ada's phone\",\"appId\":\"app\"}]},"
                + "\"absent\":{\"brivovanDeviceIds\":[\"NA4567\"]}}}");
        assertEquals(1, payload.getDevices().size());
        assertEquals("NA0123", payload.getDevices().get(0).getIdentifier());
        assertEquals(Collections.singletonList("NA4567"), payload.getAbsentIds());
    }

    @Test
    public void destroyedAreaScannerNoLongerFollowsTheRemoteScanSetting() throws Exception {
        start(NAScanType.WEARABLE);
        // The instance from the first start is kept so it can be checked after the restart.
        AreaScanner destroyed = AreaScanner.getInstance();
        NAPlatform.destroy(app);
        // The latch is reset, as in setUp, before the second start.
        PlatformComponent.resetLatch();
        start(NAScanType.WEARABLE).startRemoteScan();
        assertTrue(AreaScanner.getInstance().isScanEnabled());
        // The new instance follows startRemoteScan, while the destroyed one stays off.
        assertFalse(destroyed.isScanEnabled());
    }
}
