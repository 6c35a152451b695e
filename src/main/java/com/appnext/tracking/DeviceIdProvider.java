package com.appnext.tracking;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's own identifier, used when no advertising id is available.
 */
class DeviceIdProvider {

	/**
	 * @return The Android id, or "" when there is none. Never null.
	 */
	static String getId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings.Secure.getString returns null when the setting is absent. That null becomes "".
		return id == null ? "" : id;
	}
}
