package io.networkd.background.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.os.ResultReceiver;

import com.brivovan.sdk.proximity.NADevice;
import com.brivovan.sdk.proximity.NADeviceStatusListener;
import com.brivovan.sdk.proximity.NADeviceType;
import com.brivovan.sdk.proximity.NAPlatform;

import io.networkd.R;
import io.networkd.domain.interactors.BluetoothServiceInteractor;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.User;
import io.networkd.presentation.activities.FullUserProfileActivity;
import io.networkd.presentation.listeners.BluetoothServiceView;
import io.networkd.presentation.presenters.BluetoothServicePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports nearby app users to the backend and makes them connections.
 * Started with "PROXIMITY_SERVICE.stopkey" = "start" (and, from TabsActivity, the "receiver" that hears result 1
 * when a person comes in range and 2 when they leave, with "user_id"); stopped with "stop".
 */
public class ProximityService extends Service implements BluetoothServiceView, NADeviceStatusListener {

    /**
     * Platform callbacks arrive on its executor thread. Posting here keeps every access to nearby
     * on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BluetoothServiceInteractor interactor;

    private ResultReceiver receiver;

    /**
     * Proximity ids of the app devices in range, each with the id of the person the backend answered for it.
     * Touched on the main thread only.
     */
    private final Map<String, String> nearby = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        interactor = new BluetoothServiceInteractor(new BluetoothServicePresenter(this));
        // Paired with the unregister in onDestroy.
        NAPlatform.get(this).registerDeviceStatusListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a sticky restart by the system; the service keeps running, with
        // no receiver until one is sent again.
        if (intent != null && "stop".equals(intent.getStringExtra("PROXIMITY_SERVICE.stopkey"))) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A start without "receiver" keeps the earlier one.
        if (intent != null && intent.hasExtra("receiver")) {
            receiver = intent.getParcelableExtra("receiver");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        NAPlatform.get(this).unregisterDeviceStatusListener(this);
        // Drops reports and removals still queued, so none run after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //region Proximity platform (called on its executor thread)

    @Override
    public void onInRange(final NADevice device) {
        // Only this device type stands for an app user; every other type is ignored.
        if (device.getType() == NADeviceType.BRIVOVAN) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    report(device.getId());
                }
            });
        }
    }

    @Override
    public void onOutOfRange(final NADevice device) {
        if (device.getType() == NADeviceType.BRIVOVAN) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Null when the backend never answered for this id or no report was sent, so
                    // result 2 is sent only for ids that were answered.
                    String personId = nearby.remove(device.getId());
                    if (personId != null) {
                        sendResult(2, personId);
                    }
                }
            });
        }
    }

    @Override
    public void onUnknown(NADevice device) {
    }

    @Override
    public void onDeviceUpdated(NADevice device) {
    }

    //endregion

    /**
     * Asks the backend who uses that proximity id. Nothing is reported while nobody is signed in or no location
     * is known yet (the report carries one).
     */
    private void report(final String proximityId) {
        User user = interactor.getUser();
        Location location = currentLocation();
        if (user == null || location == null) {
            return;
        }
        // A presenter of its own for each report, so the answer can be stored under this proximity
        // id.
        new BluetoothServiceInteractor(new BluetoothServicePresenter(this) {
            @Override
            public void onReceivePerson(Person person) {
                nearby.put(proximityId, person.getId());
                super.onReceivePerson(person);
            }
        }).reportBrivovanId(proximityId, user.getToken(), location);
    }

    /**
     * The newest last known fix of the enabled providers, or null without one or without location permission.
     */
    private Location currentLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        try {
            // Enabled providers only.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix wins, whichever provider gave it.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private void sendResult(int resultCode, String personId) {
        // Without a receiver, results are dropped, not queued.
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("user_id", personId);
            receiver.send(resultCode, bundle);
        }
    }

    //region BluetoothServiceView

    /**
     * The person using a device in range: kept as a connection of the signed-in user, announced in a notification
     * that opens their profile, and sent to the receiver so that the Connections tab puts them on top.
     */
    @Override
    public void onReceivePerson(Person person) {
        User user = interactor.getUser();
        if (user == null) {
            return; // signed out since the report
        }
        // Only one connection per person; a repeat sighting adds nothing.
        if (user.getConnectionByPerson(person.getId()) == null) {
            Connection connection = new Connection();
            connection.setPerson(person);
            interactor.addConnection(connection);
        }
        interactor.createNotification(person, this);
        Intent profile = new Intent(this, FullUserProfileActivity.class);
        // The activity is launched from outside any activity task, which needs NEW_TASK.
        profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent. The notification id is the hash of the person id, so a repeat sighting of
        // the same person replaces the notification.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_person_nearby, person.getDisplayName()))
                .setContentIntent(PendingIntent.getActivity(this, 0, profile, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(person.getId().hashCode(), notification);
        // Result 1 is sent even when the connection already existed.
        sendResult(1, person.getId());
    }

    @Override
    public void onDeviceConnect(BluetoothDevice device) {
    }

    @Override
    public void showMessage(String message) {
    }

    //endregion
}
