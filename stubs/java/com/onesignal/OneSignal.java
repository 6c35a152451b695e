// Stand-in for the OneSignal push SDK: no push service is rebuilt; init keeps the app's handler, and
// deliverNotification hands a push, given as JSON, to that handler. idsAvailable hands over this install's
// push id, made once and kept in the app's preferences.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { None }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static NotificationReceivedHandler receivedHandler;
    private static Context appContext;

    public static Builder startInit(Context context) {
        appContext = context.getApplicationContext();
        return new Builder();
    }

    /** Calls back at once with the push id of this install; there is no push registration id. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = appContext.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).commit();
        }
        handler.idsAvailable(id, null);
    }

    /**
     * Vibrate and sound settings are ignored here, unlike OneSignal, which applies them to the
     * notifications it shows.
     */
    public static void enableVibrate(boolean enable) {
    }

    public static void enableSound(boolean enable) {
    }

    /** Delivers a push to the handler set at init; false when none is set. */
    public static boolean deliverNotification(JSONObject json) {
        NotificationReceivedHandler handler = receivedHandler;
        if (handler == null) {
            return false;
        }
        handler.notificationReceived(new OSNotification(json));
        return true;
    }

    public static class Builder {

        private NotificationReceivedHandler handler;

        /**
         * Option ignored here; OneSignal applies it.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            receivedHandler = handler;
        }
    }
}
