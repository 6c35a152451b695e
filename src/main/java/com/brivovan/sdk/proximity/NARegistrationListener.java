package com.brivovan.sdk.proximity;

/**
 * Interface to be implemented by classes that wish to be notified when the app key is found valid or invalid.
 */
public interface NARegistrationListener {
	/**
	 * Fired when the platform is enabled for this app.
	 */
	void onEnabled();

	/**
	 * Fired when the platform is disabled for this app.
	 */
	void onDisabled();
}
