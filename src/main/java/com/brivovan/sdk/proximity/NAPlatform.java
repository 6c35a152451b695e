package com.brivovan.sdk.proximity;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Application singleton to control platform functionality.
 */
public abstract class NAPlatform {
	public final static int SDK_VERSION_MAJOR = 5;
	public final static int SDK_VERSION_MINOR = 1;
	/**
	 * The patch number is parsed from a string at runtime, so SDK_VERSION_PATCH is not a
	 * compile-time constant.
	 */
	public final static int SDK_VERSION_PATCH = Integer.parseInt("33");
	/**
	 * With these values the version string is "5.1.33".
	 */
	public final static String SDK_VERSION_CODE = SDK_VERSION_MAJOR + "." + SDK_VERSION_MINOR + "." + SDK_VERSION_PATCH;

	protected NAPlatform() {}

	public static String getVersion(){
		return SDK_VERSION_CODE;
	}

	/**
	 * Gets an instance to the NAPlatform object.
	 * @param context The app context.
	 * @return The platform instance.
	 */
	public static NAPlatform get(Context context) {
		// All instance methods are reached through this call. The context is passed through to
		// PlatformImpl.
		return PlatformImpl.getInstance(context);
	}

	/**
	 * Initializes the platform.
	 * @param context Application or activity context.
	 * @param applicationKey The API key.
	 * @param packageName The application Android package name.
	 * @param registrationListener An NARegistrationListener instance that will be notified when registration is complete.
	 */
	public static void init(Context context, String applicationKey, String packageName, NARegistrationListener registrationListener) {
		// With no scan types given every type is a default, as NAProximityPreferences.isEnabled
		// treats a missing default list.
		PlatformImpl.initialize(context, applicationKey, packageName, Arrays.asList(NAScanType.values()), registrationListener);
	}

	/**
	 * Initializes the platform.
	 * @param context Application or activity context.
	 * @param applicationKey The API key.
	 * @param packageName The application Android package name.
	 * @param defaultScanTypes The scan types that should be performed.
	 * @param registrationListener An NARegistrationListener instance that will be notified when registration is complete.
	 */
	public static void init(Context context, String applicationKey, String packageName, List<NAScanType> defaultScanTypes, NARegistrationListener registrationListener) {
		PlatformImpl.initialize(context, applicationKey, packageName, defaultScanTypes, registrationListener);
	}

	/**
	 * Shuts down the platform.
	 * @param context The app context.
	 */
	public static void destroy(Context context) {
		PlatformImpl.shutdown(context);
	}

	/**
	 * Determines if the SDK has been initialized.
	 * @param context App or activity context.
	 * @return True if the SDK is initialized.
	 */
	public static boolean isInitialized(Context context) {
		return !PlatformImpl.isUninitialized(context);
	}

	/**
	 * Get the user-friendly name of the device.
	 * @return The device name.
	 */
	public abstract String getFriendlyName();

	/**
	 * Get the platform id of the local device.
	 * @return The platform device id.
	 */
	public abstract String getBrivoVanId();

	/**
	 * Get the currently set application identifier.
	 * @return The identifier for the currently running application.
	 */
	public abstract String getAppId();

	/**
	 * Sets the user friendly name of the device to display to peers.
	 * @param friendlyName The name of the device.
	 */
	public abstract void setFriendlyName(String friendlyName);

	/**
	 * Gets binary application info that gets broadcasted to surrounding devices available via this API.
	 * @return Arbitrary info.
	 */
	public abstract byte[] getInfo();

	/**
	 * Sets the application's arbitrary binary info that is broadcast to surrounding devices.
	 * @param info The binary data.
	 */
	public abstract void setInfo(byte[] info);

	/**
	 * Sets the length of time a scan should last.
	 * @param scanTime The amount of time in milliseconds.
	 */
	public abstract void setScanTime(long scanTime);

	/**
	 * Gets the length of time scans last.
	 * @return The amount of time in milliseconds.
	 */
	public abstract long getScanTime();

	/**
	 * Registeres to be notified when somebody discovers local devices.
	 * @param listener A listener to be notified.
	 */
	public abstract void registerScanListener(ScanListener listener);

	/**
	 * Unregister to be notified when somebody discovers local devices.
	 * @param listener A listener to be unregistered.
	 */
	public abstract void unregisterScanListener(ScanListener listener);

	/**
	 * Determines if the hardware is available for the given device type.
	 * @param deviceType The type of device to find support for.
	 * @return True if the hardware supports the type, false if it isn't supported.
	 */
	public abstract boolean hasHardware(NADeviceType deviceType);

	/**
	 * Gets the @NADevice matching an ID.
	 * @param identifier Platform or bluetooth device identifier formats are both allowed.
	 * @return An NADevice, or null if one isn't visible.
	 */
	public abstract NADevice getDevice(String identifier);

	/**
	 * Gets the active (currently in range or previously processed by the user) devices.
	 * @return A numerically-indexed list of devices.
	 */
	public abstract List<NADevice> getAllDevices();

	/**
	 * Gets the active (currently in range or previously processed by the user) devices.
	 * @param deviceType A type of NADevice  (i.e. bluetooth, iBeacon, etc.).
	 * @return A numerically-indexed list of devices.
	 */
	public abstract List<NADevice> getAllDevicesByType(NADeviceType deviceType);

	/**
	 * Registers an observer to be notified of any changes to the list of devices in range (updated device locations, updated names, updated distance, etc.)
	 * @param observer An observer to be notified of the changes.
	 */
	public abstract void registerDeviceObserver(DataSetObserver observer);

	/**
	 * Unregisters an observer to be notified of any changes to the list of devices in range (updated device locations, updated names, updated distance, etc.)
	 * @param observer An observer to be notified of the changes.
	 */
	public abstract void unregisterDeviceObserver(DataSetObserver observer);

	/**
	 * Registers a listener to be notified when a device goes in/out of range.
	 * @param listener A listener to be notified.
	 */
	public abstract void registerDeviceStatusListener(NADeviceStatusListener listener);

	/**
	 * Unregisters a listener to be notified when a device goes in/out of range.
	 * @param listener A listener to be notified.
	 */
	public abstract void unregisterDeviceStatusListener(NADeviceStatusListener listener);

	/**
	 * This will send a message to a device.
	 * @param message An NAMessage describing the message and destination to send.
	 * @return True if the message was queued for delivery, false otherwise.
	 */
	public abstract boolean sendMessage(NAMessage message);

	/**
	 * Registers to be notified of the progress of messages sent.
	 * @param listener A listener to be notified.
	 */
	public abstract void registerMessageListener(NAMessageListener listener);

	/**
	 * Unregisters a message listener.
	 * @param listener A listener to be unregistered.
	 */
	public abstract void unregisterMessageListener(NAMessageListener listener);

	/**
	 * Tests if scanning is active.
	 * @param deviceType The device type to check.
	 * @return True if scanning for that device type.
	 */
	public abstract boolean isScanning(NADeviceType deviceType);

	/**
	 * Starts scanning with all configured/default scan types.
	 */
	public abstract void startScan();

	/**
	 * Stops all scanning.
	 */
	public abstract void stopScan();

	/**
	 * Defines whether a certain scan type should be persisted or not
	 * @param scanTypes one or more scan types (any combination of remote, local, and forced)
	 */
	public abstract void setScanTypeAsPersistent(NAScanType... scanTypes);

	/**
	 * Starts scanning.
	 * @param scanTypes one or more scan types (any combination of remote, local, and forced)
	 */
	public abstract void startScanWithScanTypes(final NAScanType... scanTypes);

	/**
	 * Stops all scanning for the specified scan types.
	 * @param scanTypes The types of scanning to disable.
	 */
	public abstract void stopScanWithScanTypes(final NAScanType... scanTypes);

	/**
	 * Set's the scanInterval when the system scans for devices.
	 * @param interval interval in milliseconds
	 */
	public abstract void setScanInterval(final int interval);

	/**
	 * Get's the scanInterval when the system scans for devices.
	 * @return interval scanInterval in milliseconds
	 */
	public abstract int getScanInterval();

	/**
	 * Tests if the given scan type is enabled.
	 * @return True if enabled, false otherwise.
	 */
	public abstract boolean isEnabled(NAScanType scanType);

	/**
	 * Get the persistent scan types
	 * @return Set of persistent scan types
	 */
	public abstract Set<NAScanType> getPersistentScanTypes();

	/**
	 * Starts looking for remote devices.
	 */
	public abstract void startRemoteScan();

	/**
	 * Enables broadcasting of device existence directly at the user level for platform users. If enabled, other platform devices will be able to detect that this device is within range.
	 * @param enable enable status of private announcements.
	 */
	public abstract void enablePrivateAnnounce(boolean enable);

	/**
	 * Stops looking for remote devices.
	 */
	public abstract void stopRemoteScan();

	/**
	 * Enables logs for debugging purposes.
	 * @param enabled true to enable, false to disable.
	 */
	public abstract void setDebugLogging(boolean enabled);
}
