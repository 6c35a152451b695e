/*
 * Drives periodic device scanning. The constructor registers this object as the singleton, derives
 * the set of enabled scan types from preferences, fills the scanner lists and schedules a
 * repeating runnable when at least one type is enabled. Each run of that runnable first calls
 * finishScan for the previous cycle, then startScans prepares every periodic task and starts every
 * scan binder. A preference listener recomputes the enabled types and reschedules, and onDestroy
 * unschedules the runnable and drops listeners, receiver and lists.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ScanManager extends PlatformComponent {

    // ********************************* Static members & methods **********************************
    private static final Logger logger = new Logger(ScanManager.class);

    /**
     * Matches connectivity change broadcasts; it is used only when registering
     * connectivityReceiver in the constructor.
     */
    private static final IntentFilter connectivityFilter = new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION);

    protected static ScanManager instance;

    public static void setInstance(ScanManager instance) {
        ScanManager.instance = instance;
    }

    public static ScanManager getInstance() {
        return instance;
    }

    // ***************************************** Members *******************************************
    private long lastScanTime;

    /**
     * AreaScanner is added to periodicTasks but not here, so it is prepared on each cycle but
     * never has startScan called by this class.
     */
    public Set<ScanBinder> scanBinders = new HashSet<>(); // registered scanners
    // scanners prepared before each scan
    private List<BaseScanner> periodicTasks = new ArrayList<>(4);

    /**
     * types of scanners that should be enabled
     */
    private Set<NAScanType> enabledScanTypes = EnumSet.noneOf(NAScanType.class);

    /**
     * true if scanner was scheduled to run
     */
    private boolean scheduled = false;

    /**
     * receiver registered for connectivity changes
     */
    private NAReceiver connectivityReceiver = new NAReceiver();

    // ******************************************* Code ********************************************

    /**
     * runnable responsible for managing periodic starts of scanner tasks
     */
    private AsyncExecutor.SafeRunnable scanRunnable = new AsyncExecutor.SafeRunnable() {
        @Override
        public void runMe() {
            // Each run closes the previous cycle before opening the next, so a scan's measured
            // duration ends at the following tick rather than when its scanners actually finish.
            ScanManager.getInstance().finishScan();
            logger.d("Starting scan");
            startScans();
        }
    };

    /**
     * The listener we use to get notified if some setting changes to determine if we should
     * reschedule scans
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences
            .OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys not in this list are ignored, so changes such as the scan interval do not
            // reschedule here.
            switch (key) {
                case "BLUETOOTH_enabled":
                case "IBEACON_enabled":
                case "WEARABLE_enabled":
                case "BRIVOVAN_enabled":
                case "WIFI_enabled": // any of these changed scan enabled flag
                {
                    NAProximityPreferences prefs = NAProximityPreferences.get();
                    // The whole set is rebuilt from every type, not just the changed key. If it
                    // ends up empty the existing schedule stays in place, and startScans then
                    // still prepares tasks and removes stale devices but starts no binder.
                    for (NAScanType type : NAScanType.values()) {
                        logger.i("Scan enabled: ",
                                type, ":", prefs.isEnabled(type));
                        if (prefs.isEnabled(type)) {
                            ScanManager.this.enabledScanTypes.add(type);
                        } else {
                            ScanManager.this.enabledScanTypes.remove(type);
                        }
                    }

                    if (!ScanManager.this.enabledScanTypes.isEmpty()) {
                        reschedule();
                    } else {
                        logger.d("No scanners enabled.");
                    }
                }
            }
        }
    };

    public ScanManager(Context applicationContext) {
        super(applicationContext);
        // Set before reschedule is reached, because scanRunnable looks the manager up through
        // getInstance.
        setInstance(this);
        NAProximityPreferences prefs = NAProximityPreferences.get();

        prefs.registerChangeListener(prefsListener);

        // scheduled scanners:
        periodicTasks.add(BluetoothScanner.getInstance());
        periodicTasks.add(WifiScanner.getInstance());
        periodicTasks.add(ClassicBluetoothScanner.getInstance());
        periodicTasks.add(AreaScanner.getInstance());

        scanBinders.add(BluetoothScanner.getInstance());
        scanBinders.add(WifiScanner.getInstance());
        scanBinders.add(ClassicBluetoothScanner.getInstance());

        // Same derivation of enabled types as in prefsListener.
        for (NAScanType type : NAScanType.values()) {
            if (prefs.isEnabled(type)) {
                enabledScanTypes.add(type);
            } else {
                enabledScanTypes.remove(type);
            }
        }

        // With no type enabled nothing is scheduled; startScans would schedule it later if called
        // directly.
        if (!enabledScanTypes.isEmpty()) {
            reschedule();
        }
        mContext.registerReceiver(connectivityReceiver, connectivityFilter);

        logger.d("ScanManager Ready.");
        // Counted down only after the listener, scanners, schedule and receiver are in place.
        sLatch.countDown();
    }

    @Override
    protected void onDestroy(Context context) {
        // Unscheduling first keeps the runnable from running while the lists below are cleared and
        // nulled.
        AsyncExecutor.getInstance().unschedule(scanRunnable);
        mContext.unregisterReceiver(connectivityReceiver);
        ScanManager.instance = null;
        NAProximityPreferences.get().unregisterChangeListener(prefsListener);
        periodicTasks.clear();
        scanBinders.clear();
        periodicTasks = null;
        scanBinders = null;
    }

    /**
     * (re)schedules the periodic scan runnable with the current scan interval,
     * cancelling a previously scheduled one.
     */
    public void reschedule() {
        logger.d("Rescheduling.");
        // Guards the scheduled flag so two callers cannot leave two repeating runnables scheduled.
        synchronized (this) {
            if (scheduled) {
                scheduled = false;
                AsyncExecutor.getInstance().unschedule(scanRunnable);
            }
            scheduled = true;
            // The interval is re-read from preferences on each call, so calling reschedule is how
            // a new interval takes effect.
            AsyncExecutor.getInstance().scheduleRepeating(scanRunnable,
                    500, NAProximityPreferences.get().getScanInterval(),
                    true);
        }
    }

    /**
     * starts all registered scanners that have been enabled in the preferences
     */
    public synchronized void startScans() {
        // A direct call without an active schedule also starts the periodic cycle.
        if (!scheduled) {
            reschedule();
        }
        for (BaseScanner scanner : periodicTasks) {
            scanner.prepareScan();
        }
        // Taken after preparation, so finishScan measures from just before the binders start.
        lastScanTime = System.currentTimeMillis();
        DeviceManager.getInstance().removeStaleDevices();

        // The enabled set only gates the start as a whole; every binder is started whichever types
        // are enabled.
        if (!enabledScanTypes.isEmpty()) {
            for (ScanBinder scanner : scanBinders) {
                logger.d("Starting scanner: ", scanner);
                scanner.startScan();
            }
        }
    }

    /**
     * called to signal a scan has actually finished
     */
    public synchronized void finishScan() {
        logger.i("Scan finished in: ",
                Long.valueOf(System.currentTimeMillis() - lastScanTime),
                "ms");
        // Example: interval 10000 ms, lastScanTime 1000, now 12500; 11000 < 12500, so it warns the
        // scan took 1500 longer than the interval.
        if (lastScanTime + NAProximityPreferences.get().getScanInterval() < System
                .currentTimeMillis()) {
            logger.w("Scan took "
                    + (System.currentTimeMillis() - lastScanTime
                    - NAProximityPreferences.get().getScanInterval())
                    + " longer than scan interval.");
        }
        // Stale devices are pruned both at the end of a scan and again at the start of the next.
        DeviceManager.getInstance().removeStaleDevices();
    }

    /**
     * scanners started by the ScanManager on each scan must implement this interface.
     */
    public interface ScanBinder {
        /**
         * scan started by binder
         */
        void startScan();
    }
}
