/*
 * Handles broadcasts carrying a "referrer" extra. On its first receipt in the process it may hand
 * the same intent to other receivers in this package. It then stores the raw and decoded referrer,
 * sets the static guid from utm_content and starts an install report through AppnextTrack. Any
 * exception instead triggers AppnextTrack.track and a background crash report built from the stack
 * trace.
 */
package com.appnext.tracking;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReferralReceiver extends BroadcastReceiver {

	Context context;
	private static final String PREFS_NAME = "appnext";
	public static String guid = "";

	/**
	 * Static, so forwarding to other receivers happens at most once per process.
	 */
	private static boolean firstRun = true;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onReceive(Context context, Intent intent) {
		try{
			this.context = context;

			if(firstRun){
				firstRun = false;
				try {
					PackageManager pm = context.getPackageManager();
					List<ResolveInfo> infos =  pm.queryBroadcastReceivers(intent, 0);

					boolean onTop = true;
					if (infos.size() > 0) {
						for(int i = 0; i < infos.size(); i++){
							// Net effect: onTop ends true only when the query returned receivers
							// and the first one is this class.
							if (infos.get(0).activityInfo.name.equals(getClass().getName()))
								onTop = true;
							else{
								onTop = false;
								break;
							}
						}
					} else
						onTop = false;

					if (onTop){
						for (ResolveInfo resolveInfo : infos){
							ActivityInfo activityInfo = resolveInfo.activityInfo;
							// Skips disabled, non-exported and other-package receivers, and never
							// re-invokes itself.
							if (!activityInfo.enabled || !activityInfo.exported || !activityInfo.packageName.equals(context.getPackageName()))
								continue;

							String name = activityInfo.name;
							if (!activityInfo.name.equals(getClass().getName()))
								try {
									// Each receiver is built with its no-arg constructor and
									// called directly; a failure in one is printed and the loop
									// moves on to the next.
									BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(name).newInstance();
									// This rewrites the shared intent, so later code in this
									// method sees the last forwarded class name.
									intent.setClassName(context, name);
									receiver.onReceive(context, intent);
								} catch (Throwable t) {
									t.printStackTrace();
								}

						}
							
					}
				} catch (Exception e) {}
			}

			// Exceptions thrown while accessing the extras end handling quietly here instead of
			// reaching the crash report below.
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				if (bundle.containsKey(null)){}
			} catch (Exception e) {return;}
			
			Map<String,String> queryPairs = new HashMap<String,String>();
			String queryString = intent.getStringExtra("referrer");
			if(queryString != null && queryString.length() != 0){
				try {
					// Decodes once before splitting, e.g. "utm_source%3Dx%26utm_content%3Dabc"
					// becomes "utm_source=x&utm_content=abc"; a malformed escape throws and falls
					// to the crash path.
					queryString = URLDecoder.decode(queryString,"UTF-8");
				} catch (UnsupportedEncodingException e) {return;}
				SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
				// Stores the undecoded extra, which AppnextTrack later sends as part of the "js"
				// value.
				editor.putString("ref", intent.getStringExtra("referrer"));
				editor.apply();
				String[] pairs = queryString.split("&");
				for (String param : pairs) {
					// Splits only on the first "=", so "a=b=c" gives key "a" value "b=c", and
					// "flag" alone maps to an empty string.
					String[] keyValue = param.split("=", 2);
					queryPairs.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
				if(queryPairs.get("utm_content") != null)
					guid = queryPairs.get("utm_content");
				storeReferralParams(context, queryPairs);
				// Calls startTracking directly rather than track, since storeReferralParams has
				// just cleared the sent flag.
				AppnextTrack.startTracking(context);
			}
		} catch(Exception e){
			AppnextTrack.track(context);

			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			String stackTrace = writer.toString();
			printWriter.close();
			String dataString = "";
			try{
				dataString = intent.getDataString();
			}catch(Exception ex){}
			// Argument order maps fields as e="referral crash", r=intent data, y=stack trace,
			// g=package name, p=device type and d="".
			new ReferralTask("referral crash", dataString, stackTrace, getPackageNameSafe(), getDeviceType(), "").execute();
		}
	}



	/**
	 * Only these referrer keys are persisted; any other pairs are parsed and dropped.
	 */
	private static final String[] UTM_KEYS = new String[] {
			"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"
	};

	private static void storeReferralParams(final Context context, Map<String, String> referralParams) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		for (String key : UTM_KEYS) {
			String val = referralParams.get(key);
			if (val != null) {
				editor.putString(key, val);
			}
		}
		// Clearing the flag lets a new referral produce another install report.
		editor.putBoolean("appnextSent", false);
		editor.apply();
	}

	/**
	 * Rebuilds the map from preferences, including only keys that were actually stored.
	 */
	private static Map<String, String> loadReferralParams(final Context context) {
		Map<String, String> result = new HashMap<String, String>();

		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (String key : UTM_KEYS) {
			String val = prefs.getString(key, null);
			if (val != null) {
				result.put(key, val);
			}
		}
		return result;
	}

	private class ReferralTask extends AsyncTask<Void, Void, Void> {
		String eventName, referrer, type, group, data;
		String param;

		public ReferralTask(String eventName, String referrer, String type, String group, String param, String data) {
			this.eventName = eventName; this.referrer = referrer; this.type = type; this.group = group; this.param = param; this.data = data;
		}

		@Override
		protected Void doInBackground(Void... nothing) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("e", eventName);
			params.put("r", referrer);
			params.put("y", type);
			params.put("g", group);
			params.put("p", param);
			params.put("d", data);

			try {
				// Failures, including a non-200 response, are swallowed, so a crash report is
				// attempted only once.
				AppnextTrack.postRequest("https://admin.tracker.example/AdminService.asmx/ery", params);
			} catch (Exception e) { }
			return null;
		}
	}

	private String getDeviceType(){
		String dtype;
		try {
			dtype = URLEncoder.encode("android " + android.os.Build.VERSION.SDK_INT + " " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			dtype = "android";
		}
		return dtype;
	}

	private String getPackageNameSafe(){
		String pname = "";
		// The instance context is set at the start of onReceive; if it is unusable, an empty name
		// is reported instead.
		try {pname = context.getPackageName();} catch (Exception e){}

		return pname;
	}
}
