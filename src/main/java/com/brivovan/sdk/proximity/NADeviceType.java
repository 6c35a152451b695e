package com.brivovan.sdk.proximity;

import android.content.Context;

/**
 * The kinds of device the platform finds. Each has a two-character code that prefixes its device ids.
 */
public enum NADeviceType {
	BLUETOOTH("BT", R.string.device_type_bluetooth),
	IBEACON("IB", R.string.device_type_ibeacon),
	WEARABLE("WE", R.string.device_type_wearable),
	BRIVOVAN("NA", R.string.device_type_brivovan),
	WIFI("WF", R.string.device_type_wifi);

	/**
	 * Two characters; device ids of this type start with it.
	 */
	private final String code;
	private final int nameRes;

	NADeviceType(String code, int nameRes) {
		this.code = code;
		this.nameRes = nameRes;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @return The scan that finds devices of this type.
	 */
	public NAScanType getScanType() {
		// The enums NAScanType and NADeviceType must keep identical constant names; otherwise
		// valueOf throws IllegalArgumentException here.
		return NAScanType.valueOf(name());
	}

	public String getName(Context context) {
		return context.getString(nameRes);
	}
}
