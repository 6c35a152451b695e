package io.networkd.background.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Reports nearby app users to the backend and makes them connections.
 * Filled by the issue "Background proximity: ProximityService and OnStartReceiver make nearby app users connections".
 */
public class ProximityService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
