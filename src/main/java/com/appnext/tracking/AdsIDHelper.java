/*
 * Reads the Play Services advertising ID off the main thread. It returns an empty string on the
 * main thread, on any failure, or when the user limits ad tracking.
 */
package com.appnext.tracking;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdsIDHelper{
	
	protected static String fetchAdvertisingId(Context context){
		if (Looper.myLooper() == Looper.getMainLooper())
			return "";

		String ret = "";
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				if(adInfo != null && !adInfo.isLimitAdTrackingEnabled())
					ret = adInfo.getId();
		} catch (Exception e) {
		}
		return ret;
	}
}
