/*
 * Reacts to system broadcasts for Bluetooth adapter state and network connectivity, and forwards
 * connectivity changes to AreaScanner as lost or regained. When the adapter turns off outside an
 * SDK power cycle, enabled scans that are not persistent are stopped and cached unless remote
 * scanning is on, and the first persistent scan triggers a power cycle instead. When the adapter
 * turns on, the cached scans are restarted and scanning is rescheduled.
 */
package com.brivovan.sdk.proximity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.EnumSet;
import java.util.Set;

public class NAReceiver extends BroadcastReceiver {

    private final static Logger LOG = new Logger(NAReceiver.class);
    /**
     * EnumSet iterates in enum declaration order, which fixes both the order of the loops below
     * and which type iterator().next() returns.
     */
    private static final Set<NAScanType> scanTypes = EnumSet.of(
            NAScanType.BLUETOOTH,
            NAScanType.WEARABLE,
            NAScanType.IBEACON,
            NAScanType.BRIVOVAN
    );

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra gives Integer.MIN_VALUE, which matches neither handled
                    // state, so the broadcast is ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    handleAdapterState(context.getApplicationContext(), state);
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    //we are interested in situations where we DON'T have connectivity.
                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                        AreaScanner.getInstance().onConnectivityLost();
                    } else {
                        AreaScanner.getInstance().onConnectivityRegained();
                    }
                    break;
            }
        }
    }

    private static void handleAdapterState(Context context, int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                //an active scan means the adapter is being power cycled by us.
                if (BaseScanner.isScanActive(scanTypes.iterator().next())) {
                    LOG.d("Ignoring Bluetooth Stack OFF because we are power cycling");
                    return;
                }
                final NAPlatform platform = NAPlatform.get(context);
                NAProximityPreferences preferences = NAProximityPreferences.get();

                //Check for our scans to have been active (flags are all OR'ed together)
                boolean shouldCancel = false;
                for (NAScanType scanType : scanTypes) {
                    // Non-short-circuit OR, so the result is true when any of the four types is
                    // enabled.
                    shouldCancel = shouldCancel | preferences.isEnabled(scanType);
                }
                //If they were, well, cancel
                if (shouldCancel) {
                    Set<NAScanType> persistentScans = preferences.getPersistentScantypes();
                    //with remote scanning on, non-persistent scans are not cancelled.
                    boolean remoteScanning = NAProximityPreferences.get().shouldRemoteScan();
                    boolean firstPersistentFound = true;

                    final Set<NAScanType> cancelledScans = EnumSet.noneOf(NAScanType.class);
                    for (NAScanType scanType : scanTypes) {
                        if (persistentScans.contains(scanType)) {
                            // Only one power cycle starts, however many types are persistent. A
                            // persistent BLUETOOTH scan cycles through ClassicBluetoothScanner and
                            // any other type through BluetoothScanner.
                            if (firstPersistentFound) {
                                LOG.w("blocking Bluetooth Stack OFF because ", scanType, " is a persisted scan");
                                if (scanType == NAScanType.BLUETOOTH) ClassicBluetoothScanner.getInstance().powerCycleAdapter();
                                else BluetoothScanner.getInstance().powerCycleAdapter();
                                //only the first persistent scan triggers this, for all other persistent candidates, too.
                                firstPersistentFound = false;
                            }
                        } else if (!remoteScanning) {
                            // Persistent types are never stopped here, and with remote scanning on
                            // no type is stopped.
                            LOG.i("Cancelling ", scanType);
                            cancelledScans.add(scanType);
                            platform.stopScanWithScanTypes(scanType);
                        }
                    }

                    // The cache is written only when something was stopped, so a pass that stops
                    // nothing leaves an earlier cache in place.
                    if (!cancelledScans.isEmpty()) {
                        //Put the cancelled scans in the persistent cache,
                        //so we can restart them when Bluetooth BACK ON state is received.
                        preferences.cacheDisabledScans(cancelledScans);
                    }
                }
                break;
            case BluetoothAdapter.STATE_ON:
                LOG.i("Bluetooth Stack turned ON: Starting Scanning");
                // getCachedScans also clears the cache, so each set of stopped scans is restarted
                // at most once.
                final Set<NAScanType> cachedScans = NAProximityPreferences.get().getCachedScans();
                if (!cachedScans.isEmpty()) {
                    NAPlatform.get(context).startScanWithScanTypes(cachedScans.toArray(new NAScanType[cachedScans.size()]));
                }
                // Rescheduling runs on every ON event, even when nothing was cached.
                ScanManager.getInstance().reschedule();
                break;
        }
    }


}
