/*
 * Starts the app process and answers the callbacks of the SDKs it starts. super.onCreate runs
 * NAPlatform.init with the key, package, scan types and listener returned by this class's
 * overrides, then the context is stored statically and crash reporting, Realm, AtlasManager,
 * OneSignal, tracking, PersonSingleton and Hawk are initialised in turn. The same object is the
 * NARegistrationListener, showing a toast when proximity is enabled or disabled, and the OneSignal
 * receive handler, which turns each push payload into a snackbar through SnackBarSingleton.
 */
package io.networkd.presentation;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.appnext.tracking.AppnextTrack;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.appevents.AppEventsLogger;
import com.brivovan.sdk.proximity.NARegistrationListener;
import com.brivovan.sdk.proximity.NAScanType;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;

import io.fabric.sdk.android.Fabric;
import io.networkd.R;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.domain.singletons.SnackBarSingleton;
import io.networkd.domain.vendor.layer.AtlasManager;
import io.networkd.domain.vendor.brivovan.BrivoVanApplication;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends BrivoVanApplication implements NARegistrationListener, OneSignal.NotificationReceivedHandler {

    private static Context context;

    private WindowManager windowManager;

    private WindowManager.LayoutParams params;

    private View rootView;

    @Override
    public void onCreate() {

        super.onCreate();
        // getContext() returns null until this line runs, and that includes everything done inside
        // super.onCreate() above.
        context = getApplicationContext();
        // init Fabric
        Fabric.with(this, new Crashlytics.Builder().core(
                new CrashlyticsCore.Builder().disabled(false).build()).build());
        Realm.init(this);
        // When the stored schema no longer matches the model classes, Realm deletes the database
        // file instead of migrating it, so local data is lost after a model change.
        RealmConfiguration config =
                new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
        AtlasManager.init(this);
        AtlasManager.getInstance().setAuthSync(false);
        // init OneSignal
        OneSignal
                .startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .setNotificationReceivedHandler(this)
                .init();
        OneSignal.enableVibrate(true);
        OneSignal.enableSound(true);
        // init appnext
        AppnextTrack.track(this);
        // activate Facebook events tracking
        AppEventsLogger.activateApp(this, getContext().getResources().getString(R.string.facebook_app_id));
        // init singletons
        PersonSingleton.init(this);
        // init Hawk (key/values storage)
        Hawk.init(this).build();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public List<NAScanType> getDefaultScanTypes() {
        // Replaces the empty default list; it is read by NAPlatform.init during super.onCreate(),
        // before this object's own setup has run.
        List<NAScanType> allowedTypes = new ArrayList<>();
        allowedTypes.add(NAScanType.BRIVOVAN);
        allowedTypes.add(NAScanType.WIFI);
        return allowedTypes;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public String getApplicationKey() {

        return "YOUR_BRIVOVAN_APPLICATION_KEY";
    }

    @Override
    public String getPackage() {

        return "io.networkd";
    }

    @Override
    public NARegistrationListener getRegistrationListener() {

        // Because this object is the listener, the platform's registration results arrive at
        // onDisabled and onEnabled below.
        return this;
    }

    @Override
    public void onDisabled() {

        Toast.makeText(this, getResources().getString(R.string.toast_error_disabled_internet), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onEnabled() {

        Toast.makeText(this, getResources().getString(R.string.toast_proximity_enabled), Toast.LENGTH_LONG).show();
    }

    @Override
    public void notificationReceived(OSNotification notification) {

        Log.d("aapdl", "Pub/Sub message received!");

        // The payload must hold payload.body and payload.additionalData.other_user_id; for
        // {"payload":{"body":"Hi","additionalData":{"other_user_id":"42"}}} the snackbar gets
        // ("Hi", "42"). If any key is missing, a JSONException is printed and no snackbar is
        // shown.
        JSONObject json = notification.toJSONObject();
        Log.d("aapdl", "notificationMessage " + json.toString());
        try {
            String notificationMessage = json.getJSONObject("payload").getString("body");
            String otherUserId = json.getJSONObject("payload").getJSONObject("additionalData").getString("other_user_id");
            SnackBarSingleton.getInstance().showNotification(notificationMessage, otherUserId);
        } catch (JSONException jsonex) {
            jsonex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
