package com.brivovan.sdk.proximity;

import android.content.Context;

/**
 * The kinds of scan the platform runs. Preference keys are built from the constant names.
 */
public enum NAScanType {
	BLUETOOTH(R.string.scan_bluetooth),
	IBEACON(R.string.scan_ibeacon),
	WEARABLE(R.string.scan_wearable),
	BRIVOVAN(R.string.scan_brivovan),
	WIFI(R.string.scan_wifi);

	private final int nameRes;

	NAScanType(int nameRes) {
		this.nameRes = nameRes;
	}

	/**
	 * @return The device type that this scan finds.
	 */
	public NADeviceType getDeviceType() {
		// The mirror of NADeviceType.getScanType. Renaming a constant breaks this lookup and
		// changes its preference key.
		return NADeviceType.valueOf(name());
	}

	/**
	 * @return The display name, for example "Bluetooth scan".
	 */
	public String getName(Context context) {
		return context.getString(nameRes);
	}
}
