package io.networkd.domain.vendor.brivovan;

import android.support.multidex.MultiDexApplication;

import com.brivovan.sdk.proximity.NAPlatform;
import com.brivovan.sdk.proximity.NARegistrationListener;
import com.brivovan.sdk.proximity.NAScanType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application that initializes the proximity platform; subclasses supply the key, package and
 * registration listener.
 */
public abstract class BrivoVanApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        // The superclass must run first so multidex is installed before any SDK classes load.
        super.onCreate();
        // BrivoVanSDK
        /**
         * This is where you provide all your initialization details. Be sure to call
         * NAPlatform#init in your Application class
         */
        NAPlatform.init(this,
                getApplicationKey(),
                getPackage(),
                getDefaultScanTypes(),
                getRegistrationListener());
        // END BrivoVanSDK
    }

    /**
    * @return the list of NAScanTypes to use, empty by default
    */
    public List<NAScanType> getDefaultScanTypes() {
        // A fresh list each call, so callers may modify it without affecting later calls.
        return new ArrayList<>();
    }

    public abstract String getApplicationKey();

    public abstract String getPackage();

    public abstract NARegistrationListener getRegistrationListener();

}
