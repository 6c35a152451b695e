/*
 * Checks whether location is available. It returns true when either the GPS or the network
 * provider is enabled, and false otherwise or when the lookup throws. The class also holds two
 * request codes and a listener interface for callers.
 */
package io.networkd.presentation.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    /**
     * Two distinct request codes, so callbacks that receive them can tell them apart.
     */
    public static final int REQUEST_LOCATION_SETTINGS = 0x62;
    public static final int PERMISSION_ACCESS_COARSE_LOCATION = 0x63;

    public interface LocationUtilsListener{
        void startGPSSettings();
        void onProviderEnabled();
    }

    public static boolean isEnableGPS(Context context){
        boolean isEnabled = false;

        try {
            final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            isEnabled = isGPSEnabled || isNetworkEnabled;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return isEnabled;
    }

}
