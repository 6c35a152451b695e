/*
 * Drives WiFi scanning: it starts scans, listens for WiFi broadcasts, and reports scan results and
 * the connected network as WiFi devices. startScan registers the broadcast receiver when needed,
 * asks WifiManager to scan, and reports the connected network right away. handleIntent then
 * reports each scan result and sends the scan-finished notification. When the radio can't scan, or
 * is switched off while WiFi is a persistent scan type, powerCycleWifi turns it off and on from a
 * background looper. During that time the restarting flag keeps the resulting disable broadcast
 * from starting another cycle.
 */
package com.brivovan.sdk.proximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

class WifiScanner extends BaseScanner implements ScanManager.ScanBinder {
    static final Logger LOG = new Logger(WifiScanner.class);
    private static WifiScanner instance;
    /**
     * Forwards every broadcast matching SCAN_ACTIONS to handleIntent on the thread Android
     * delivers it on.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(context, intent);
        }
    };
    public static final String[] SCAN_ACTIONS = new String[]{
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION,
            WifiManager.WIFI_STATE_CHANGED_ACTION,
            WifiManager.NETWORK_STATE_CHANGED_ACTION,
    };
    private static final Set<NAScanType> SCAN_TYPES = EnumSet.of(NAScanType.WIFI);
    /**
     * Strips the double quotes Android puts around SSIDs that decode as UTF-8.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("\"");
    private WifiManager wifiManager;
    /**
     * True from the main-thread disable until the main-thread re-enable in powerCycleWifi; the
     * disable broadcast checks it.
     */
    private boolean restarting = false;
    /**
     * Static, so the registration state is shared by all instances rather than kept per scanner.
     */
    private static boolean receiverRegistered = false;
    /**
     * Last WifiInfo from a network state broadcast; null until one arrives.
     */
    private WifiInfo lastWifiInfo;

    public WifiScanner(Context context) {
        super(context, true);
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Counts down the inherited latch once the WifiManager is fetched.
        sLatch.countDown();
    }

    public static void setInstance(WifiScanner scanner) {
        instance = scanner;
    }

    public static WifiScanner getInstance() {
        return instance;
    }

    @Override
    public void onDestroy(Context context) {
        unregisterReceiver();
        instance = null;
    }

    /**
     * Starts a WiFi scan, power cycling the radio when the scan cannot be started.
     */
    @Override
    public void startScan() {
        // Scan type off: only a warning. Radio on: register if needed, then scan; a refused scan
        // triggers a power cycle. Radio off: power cycle only when the scan is persistently
        // needed, otherwise a warning.
        if (isScanEnabled()) {
            if (isWifiEnabled()) {
                if (!receiverRegistered) {
                    prepareScan();
                }
                LOG.i("Wifi scan starting.");
                // Results come back later through SCAN_RESULTS_AVAILABLE_ACTION in handleIntent.
                boolean started = wifiManager.startScan();
                if (started) {
                    // Reported before results arrive, so the connected network shows up as soon as
                    // the scan starts.
                    reportConnectedNetwork();

                    LOG.i("WiFi Scan Started.");
                    NotificationDispatcher.getInstance().notifyScanStarted(NAScanType.WIFI);
                } else {
                    LOG.e("Unable to start WiFi scan!");
                    powerCycleWifi();
                }
            } else {
                if (isScanPersistentlyNeeded()) {
                    powerCycleWifi();
                } else {
                    LOG.w("cannot start wifi radio because scantype is not persistent");
                }
            }
        } else {
            LOG.w("WIFI scantype disabled! Cannot start scan");
        }
    }

    @Override
    public void prepareScan() {
        // Reads the preference directly. The flag is set before registering, so a second call
        // registers nothing.
        if ((NAProximityPreferences.get().isEnabled(NAScanType.WIFI)) && !receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            for (String action : SCAN_ACTIONS) {
                filter.addAction(action);
            }
            mContext.registerReceiver(receiver, filter);
            LOG.i("Receiver Registered: ", NADeviceType.WIFI);
        }
    }

    /**
     * Unregistering a receiver that isn't registered throws IllegalArgumentException, which is
     * swallowed. The flag is only cleared when unregistering succeeds.
     */
    public void unregisterReceiver() {
        try {
            mContext.unregisterReceiver(receiver);
            WifiScanner.receiverRegistered = false;
            LOG.i("Receiver Unregistered: ", NADeviceType.WIFI);
        } catch (IllegalArgumentException e) {
            // do nothing.
        }
    }

    public void powerCycleWifi() {
        // Runs on the executor's looper because it sleeps. The radio calls themselves are posted
        // to the main thread, and the preference is checked again when the task runs.
        AsyncExecutor.getInstance().runOnLooper(new Runnable() {
            @Override
            public void run() {
                if (NAProximityPreferences.get().isEnabled(NAScanType.WIFI)) {
                    LOG.w("Power cycling Wifi stack to bring it back to life");
                    AsyncExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before disabling, so the disable broadcast handled in
                            // handleIntent skips starting another cycle.
                            restarting = true;
                            wifiManager.setWifiEnabled(false);
                        }
                    });

                    try {
                        // Gives the radio 3.5 seconds to switch off before it is turned back on.
                        Thread.sleep(3500);
                    } catch (Exception e) {
                        LOG.d("Ignoring exception while waiting to turn WiFi back on. ", e);
                    }
                    LOG.w("Turning on WiFi stack");
                    AsyncExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            wifiManager.setWifiEnabled(true);
                            restarting = false;
                        }
                    });
                    try {
                        // Waits 3 seconds after re-enabling. If the radio still reports disabled
                        // or disabling, the receiver is unregistered so a later startScan
                        // registers it afresh.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        LOG.d("Ignoring exception while waiting to turn bluetooth back on. ", e);
                    }
                    if (!isWifiEnabled()) {
                        unregisterReceiver();
                    }
                }
            }
        });

    }

    /**
     * Checks whether or not the wifi manager exists.
     */
    public boolean hasWifiManager() {
        return wifiManager != null;
    }

    @Override
    protected boolean isScanEnabled() {
        return NAProximityPreferences.get().isEnabled(NAScanType.WIFI);
    }

    /**
     * wpId is not used. The device id is built from the BSSID and is passed as both the address and
     * the id.
     */
    public static void reportWifiDevice(String displayName, String BSSID, int rssi, String wpId) {
        // wpId is ignored. The BSSID-based id is passed to createDevice as both the address and
        // the id.
        String wifiDeviceId = DeviceIdFactory.toDeviceId(NADeviceType.WIFI, BSSID);
        createDevice(displayName, wifiDeviceId, NADeviceType.WIFI, wifiDeviceId, rssi, null);
    }

    protected void handleIntent(Context context, Intent intent) {
        // Cases are compared as strings, so an intent with a null action throws
        // NullPointerException here.
        switch (intent.getAction()) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:

                // Only stored; getWifiInfo returns it.
                lastWifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

                break;
            case WifiManager.WIFI_STATE_CHANGED_ACTION:

                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
                    case WifiManager.WIFI_STATE_DISABLING:
                    case WifiManager.WIFI_STATE_DISABLED:
                        // Reacts only when the radio went off outside a power cycle and WiFi
                        // scanning is enabled. A persistent WiFi scan type forces the radio back
                        // on. Otherwise the WiFi scan is stopped, but only when remote scanning is
                        // off.
                        if (!restarting && isScanEnabled()) {
                            if (NAProximityPreferences.get().getPersistentScantypes().contains(NAScanType.WIFI)) {
                                LOG.w("blocking WiFi radio OFF because ", NAScanType.WIFI, " is a persisted scan");
                                powerCycleWifi();
                            } else if (!NAProximityPreferences.get().shouldRemoteScan()) {
                                NAPlatform.get(context).stopScanWithScanTypes(NAScanType.WIFI);
                            }
                        }
                        break;
                    // An unknown radio state is treated as a fault and power cycled.
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        powerCycleWifi();
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                    case WifiManager.WIFI_STATE_ENABLED:
                        // Re-registers the receiver when the radio comes back while it is
                        // unregistered, for example after powerCycleWifi unregistered it.
                        if (isScanEnabled() && !receiverRegistered) {
                            prepareScan();
                        }
                        break;
                }
                break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:

                // Every result is reported only when WiFi scanning is still enabled.
                List<ScanResult> results = wifiManager.getScanResults();

                if (results != null) {
                    if (NAProximityPreferences.get().isEnabled(NAScanType.WIFI)) {

                        LOG.i("Wifi Scan Complete. Found ", results.size(), " wifi devices");

                        for (int i = 0, len = results.size(); i < len; i++) {
                            ScanResult result = results.get(i);
                            reportWifiDevice(result.SSID, result.BSSID, result.level, null);
                        }
                    }
                }
                // Scan finished is sent even when results were null or WiFi was disabled, so every
                // finished scan is closed with a notification.
                NotificationDispatcher.getInstance().notifyScanFinished(NAScanType.WIFI);
                break;
        }
    }

    public WifiInfo getWifiInfo() {
        return lastWifiInfo;
    }

    /**
     * Reports the currently connected network.
     */
    private void reportConnectedNetwork() {
        // Nothing is reported when there is no connection info or no BSSID.
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null && connectionInfo.getBSSID() != null) {
            String ssid = connectionInfo.getSSID();
            if (ssid != null) {
                ssid = QUOTE_PATTERN.matcher(ssid).replaceAll("");
            }
            LOG.d("Bonded to: ", ssid);



            reportWifiDevice(ssid, connectionInfo.getBSSID(), connectionInfo.getRssi(), null);
        }
    }

    /**
     * Check if the Wifi adapter is neither disabled nor disabling.
     *
     * @return true if Wifi is not disabled or disabling.
     */
    public boolean isWifiEnabled() {
        // Returns true for enabling, enabled and unknown states; only disabled and disabling count
        // as off.
        return (wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED &&
                wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLING);
    }

    public boolean isRestarting() {
        return restarting;
    }

    @Override
    protected Set<NAScanType> getScanTypes() {
        return SCAN_TYPES;
    }
}
