package io.networkd;

import io.networkd.presentation.MainApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as installed on a device: the install-time permissions of its manifest are granted before it starts,
 * as the system does on install. Runtime permissions (location, storage, phone) are left to the tests.
 */
public class InstalledApplication extends MainApplication {

    @Override
    public void onCreate() {
        // Granted before super.onCreate so the app's own startup code already sees them.
        shadowOf(this).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
                "android.permission.RECEIVE_BOOT_COMPLETED", "android.permission.VIBRATE");
        super.onCreate();
    }
}
