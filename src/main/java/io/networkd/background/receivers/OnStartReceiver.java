package io.networkd.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the proximity service when the device boots.
 * Filled by the issue "Background proximity: ProximityService and OnStartReceiver make nearby app users connections".
 */
public class OnStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
