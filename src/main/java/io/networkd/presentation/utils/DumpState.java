/*
 * Logs every row of a device list adapter at debug level: first the count, then one line per
 * device with its type name, name, id, status and signal strength in dBm.
 */
package io.networkd.presentation.utils;

import android.app.Activity;
import android.util.Log;

import com.brivovan.sdk.proximity.NADevice;

import io.networkd.presentation.fragments.SampleFragment;

public class DumpState {

    private static final String TAG = "DumpState";

    public static void dumpState(Activity context, SampleFragment.DeviceListAdapter adapter) {
        Log.d(TAG, adapter.getCount() + " devices listed");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item must be an NADevice, and anything else fails here with ClassCastException.
            NADevice device = (NADevice) adapter.getItem(i);
            Log.d(TAG, device.getType().getName(context) + " " + device.getName() + " " + device.getId()
                    + " " + device.getStatus() + " " + device.getSignalStrength() + " dBm");
        }
    }
}
