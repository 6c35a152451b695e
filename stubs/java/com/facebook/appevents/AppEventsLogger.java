// Stand-in for Facebook's AppEventsLogger: ad analytics are not rebuilt, so activating the app does nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application, String applicationId) {
    }
}
