package com.brivovan.sdk.proximity;

/**
 * Interface to be implemented by classes that wish to be notified when devices change.
 */
public interface NADeviceStatusListener {
	/**
	 * Fired when a device comes in range.
	 * @param device The device.
	 */
	void onInRange(NADevice device);

	/**
	 * Fired when a device goes out of range.
	 * @param device The device.
	 */
	void onOutOfRange(NADevice device);

	/**
	 * Fired when the range of a device is not known.
	 * @param device The device.
	 */
	void onUnknown(NADevice device);

	/**
	 * Fired when a device's data (name, signal, info) changes.
	 * @param device The device.
	 */
	void onDeviceUpdated(NADevice device);
}
