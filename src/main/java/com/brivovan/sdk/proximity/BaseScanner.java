package com.brivovan.sdk.proximity;

import android.content.Context;

import java.util.Set;

/**
 * Abstract scanner interface and methods for Components that can discover and
 * introspect devices
 */
abstract class BaseScanner extends PlatformComponent {

	/**
	 * Subclasses passing true must count down sLatch themselves once ready.
	 */
	BaseScanner(Context context, boolean doNotCountDownInstatiationLatch) {
		super(context);
		if (!doNotCountDownInstatiationLatch) {
			sLatch.countDown();
		}
	}

	/**
	 * Creates a normal NADeviceImpl to represent a remote device
	 *
	 * @return {@link NADeviceImpl}
	 */
	public static NADeviceImpl createDevice(String name, String address, NADeviceType type, String id, byte[] payload, int rssi, String appId) {
		NADeviceImpl device = NADeviceImpl.getOrBuild(type, name,
		                                              id, address,
		                                              appId, payload);
		device.setSignalStrength(rssi);
		return device;
	}

	public static NADeviceImpl createDevice(String name, String address, NADeviceType type, String id, int rssi, String appId) {
		return createDevice(name, address, type, id, null, rssi, appId);
	}

	/**
	 * Tells whether the platform radio should be brought back for this
	 * scanner's scan types.
	 *
	 * @return true if any of {@link #getScanTypes()} is persistently enabled
	 * and {@link #isScanActive(NAScanType)} is false for the first of them
	 */
	protected final boolean isScanPersistentlyNeeded() {
		boolean scanPersistentlyNeeded = false;
		Set<NAScanType> persistent = NAProximityPreferences.get().getPersistentScantypes();
		Set<NAScanType> platformTypes = getScanTypes();
		// An empty type set, or no persistent types, gives false.
		if (!platformTypes.isEmpty()) {
			if (!persistent.isEmpty()) {
				boolean anyPersistent = false;
				for (NAScanType platformType : platformTypes) {
					anyPersistent |= persistent.contains(platformType);
				}
				if (anyPersistent) {
					// Only the first type in the set's iteration order is checked for an active
					// restart.
					scanPersistentlyNeeded = !isScanActive(platformTypes.iterator()
							.next());
				}
			}
		}
        return scanPersistentlyNeeded;
	}

    public static boolean isScanActive(NAScanType type) {
        // For any type other than WIFI, true if either bluetooth scanner is power cycling or
        // LeDeviceMonitor is resetting.
        return type == NAScanType.WIFI ?
               WifiScanner.getInstance().isRestarting() :
               BluetoothScanner.getInstance().isPowerCycling()
            || ClassicBluetoothScanner.getInstance().isPowerCycling()
            || LeDeviceMonitor.getInstance().isResetting();
    }

	public abstract void prepareScan();

	protected abstract boolean isScanEnabled();

	protected abstract Set<NAScanType> getScanTypes();

	@Override
	public abstract void onDestroy(Context context);

}
