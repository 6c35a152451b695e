// Stand-in for the OneSignal push SDK: no push service is rebuilt; init keeps the app's handler, and
// deliverNotification hands a push, given as JSON, to that handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public enum OSInFocusDisplayOption { None }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    private static NotificationReceivedHandler receivedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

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
