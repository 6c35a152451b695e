package io.networkd.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.networkd.background.services.ProximityService;

/**
 * Starts the proximity service when the device boots (enabled by TabsActivity, disabled on sign-out).
 */
public class OnStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, ProximityService.class);
        service.putExtra("PROXIMITY_SERVICE.stopkey", "start");
        // No "receiver" is passed, so results are dropped until TabsActivity starts the service
        // again with one.
        context.startService(service);
    }
}
