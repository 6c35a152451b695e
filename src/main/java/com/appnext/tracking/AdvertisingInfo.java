/*
 * Wraps the Play services advertising-id result so callers read the id and the limit-tracking flag
 * through one object. get passes on any exception the Play services lookup throws.
 */
package com.appnext.tracking;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id as Play services report it.
 */
class AdvertisingInfo {

	private final AdvertisingIdClient.Info info;

	private AdvertisingInfo(AdvertisingIdClient.Info info) {
		this.info = info;
	}

	/**
	 * Each call repeats the Play services lookup; nothing is cached here.
	 */
	static AdvertisingInfo get(Context context) throws Exception {
		return new AdvertisingInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
	}

	boolean isLimitAdTrackingEnabled() {
		return info.isLimitAdTrackingEnabled();
	}

	String getId() {
		return info.getId();
	}
}
