package com.brivovan.sdk.proximity;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for apps that use the platform to make proximity-aware applications.
 */
public abstract class NAProximityApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// super.onCreate() runs first, and then the platform starts from the values the subclass
		// provides. Those getters are called during onCreate, so they must not depend on state
		// that is set up later.
		NAPlatform.init(this, getApplicationKey(), getPackage(), getDefaultScanTypes(), getRegistrationListener());
	}

	/**
	 * Gets the application key.
	 * @return The key.
	 */
	public abstract String getApplicationKey();

	/**
	 * By default this returns a new empty list rather than null, so init receives an explicit set
	 * of scan types with nothing in it.
	 */
	public List<NAScanType> getDefaultScanTypes() {
		return new ArrayList<>();
	}

	/**
	 * Gets the package name of the application.
	 * @return The package name.
	 */
	public abstract String getPackage();

	/**
	 * Gets an object to be notified when platform initialization is complete.
	 * @return An initialization complete listener.
	 */
	public abstract NARegistrationListener getRegistrationListener();
}
