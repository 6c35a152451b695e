package com.brivovan.sdk.proximity;

/**
 * Whether a device is in range. New devices start UNKNOWN.
 */
public enum NADeviceStatus {
	/**
	 * Each constant matches one callback of NADeviceStatusListener.
	 */
	IN_RANGE,
	OUT_OF_RANGE,
	UNKNOWN
}
