/*
 * Reports an install to a remote tracker once per referral. track checks a stored sent flag, and
 * startTracking needs a non-empty guid, taken from ReferralReceiver.guid or the stored
 * utm_content. It then schedules periodicTask on the main looper, which starts a background
 * sendTrackingReport every 20 seconds until one POST succeeds. Success stores the sent flag,
 * cancels the schedule and clears the static context. postInstall sends a separate GET carrying
 * the guid and an action name, and postRequest is also used by ReferralReceiver.
 */
package com.appnext.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public final class AppnextTrack {

	/**
	 * Cache for getDeviceId, where an empty string means no id has been resolved yet.
	 */
	private static String deviceId = "";
	/**
	 * Shared by the report and post-install paths and set to null after a report succeeds, which
	 * makes any later scheduled run cancel itself.
	 */
	private static Context context;

	/**
	 * Track a user installation.
	 *
	 * @param context
	 *            the application context
	 */
	public static synchronized void track(Context context) {

		// The flag is reset to false by ReferralReceiver.storeReferralParams, so each newly stored
		// referral allows one more report.
		boolean sent = context.getSharedPreferences("appnext", Context.MODE_PRIVATE).getBoolean("appnextSent", false);

		if(!sent)
			AppnextTrack.startTracking(context);

	}

	/**
	 * Track a user installation.
	 *
	 * @param context
	 *            the application context
	 */
	static synchronized void startTracking(final Context context) {
		AppnextTrack.context = context;
		// With no guid in memory or preferences nothing is scheduled, so no report is ever sent
		// for this call.
		if(!resolveGuid(AppnextTrack.context).equals("")){
			// Warms the deviceId cache in the background, since getDeviceId may block; it shares
			// the class lock, so the first report waits for it.
			new Thread(new Runnable(){
				@Override
				public void run() {
					getDeviceId(AppnextTrack.context);
				}}).start();

			handler = new Handler(Looper.getMainLooper());
			// The first run is 1 s after this call, e.g. reports are attempted at 1 s, 21 s, 41 s
			// and so on until one succeeds.
			handler.postDelayed(periodicTask, 1000);
		}
	}
	private static Handler handler;
	private static Runnable periodicTask = new Runnable() {
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void run() {

			new Thread(new Runnable() {
				@Override
				public void run() {
					sendTrackingReport("v5");
				}}).start();

			// The repost happens whether or not the report succeeds; a successful report removes
			// this pending callback.
			handler.postDelayed(periodicTask, 20000);
		}
	};

	private static void sendTrackingReport(final String js){
		// Context is only nulled after a successful report, so a null here means the work is done
		// and the schedule is stopped.
		if(context == null){
			handler.removeCallbacks(periodicTask);
			return;
		}
		try {
			String did = getDeviceId(context);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("email", "");
			params.put("did", did);
			params.put("dtype", getDeviceType());
			params.put("pak", context.getPackageName());

			String ref = context.getSharedPreferences("appnext", Context.MODE_PRIVATE).getString("ref", "");
			// Joins the version tag with the raw stored referrer, e.g. "v5 utm_source%3Dx".
			params.put("js", js + " " + ref);
			params.put("guid", resolveGuid(context));

			// Throws on a non-200 response or network error, which skips the flag write and
			// cancellation below, so the next scheduled run retries.
			postRequest("https://admin.tracker.example/AdminService.asmx/sit", params);

			SharedPreferences.Editor editor = context.getSharedPreferences("appnext", Context.MODE_PRIVATE).edit();
			editor.putBoolean("appnextSent", true);
			editor.apply();

			handler.removeCallbacks(periodicTask);
			context = null;

		} catch (Exception e){ }
	}

	private static String resolveGuid(Context context){
		// The in-memory guid wins; e.g. with guid "" and stored utm_content "abc" the result is
		// "abc".
		return ReferralReceiver.guid != null && !ReferralReceiver.guid.equals("") ? ReferralReceiver.guid : context.getSharedPreferences("appnext", Context.MODE_PRIVATE).getString("utm_content", "");
	}

	private static String getDeviceType(){
		String dtype;
		try {
			// E.g. SDK 30, manufacturer "M", model "X" gives "android+30+M+X", since URLEncoder
			// turns spaces into plus signs.
			dtype = URLEncoder.encode("android " + android.os.Build.VERSION.SDK_INT + " " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			dtype = "android";
		}
		return dtype;
	}


	/**
	 * Sends a post install event.
	 *
	 * @param context
	 *            the application context
	 * @param actionName
	 *            the post install action that took place
	 */
	public static void postInstall(final Context context, final String actionName){
		AppnextTrack.track(context);
		if(context == null || actionName == null){
			Log.v("AppnextTrack", "postInstall: " + "context and action cannot be null");
			return;
		}

		AppnextTrack.context = context;
		new Thread(new Runnable(){
			@Override
			public void run() {
				sendPostInstall(context, actionName);
			}}).start();
	}
	private static void sendPostInstall(Context context, String actionName){
		String guid = resolveGuid(context);

		if(!guid.equals("")){
			try {
				// Passing null params makes postRequest use a GET; e.g. guid "a b" and action
				// "buy" give query "clickid=a+b&action=buy".
				postRequest("https://admin.tracker.example/PostInstall.aspx?clickid=" + URLEncoder.encode(guid, "UTF-8") +"&action=" + URLEncoder.encode(actionName, "UTF-8"), null);
			} catch (Exception e) { }
		}
	}

	static String postRequest(String address, HashMap<String, String> additionalParams) throws IOException {

		URL url = new URL(address);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setReadTimeout(8000);
			conn.setConnectTimeout(8000);
			conn.setDoInput(true);


			// Only with params is the method switched to POST with a form-encoded body; otherwise
			// the connection's default GET is used.
			if (additionalParams != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);


				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(buildQueryString(additionalParams));
				writer.flush();
				writer.close();
				os.close();
			}

			// Reading the response code is what sends the request and waits for the server, within
			// the 8 s timeouts.
			int responseCode = conn.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK)
				throw new HttpRetryException(conn.getResponseMessage(), responseCode);

			//Response
			BufferedReader in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String inputLine;
			StringBuilder response = new StringBuilder();

			// readLine drops line breaks, so a body "ok\nyes" is returned as "okyes".
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();

			return response.toString();

		} finally { conn.disconnect(); }
	}

	private static String buildQueryString(HashMap<String, String> params) {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		// Pair order follows HashMap iteration, so it is unspecified; e.g. {did=a b, pak=p} may
		// give "did=a+b&pak=p".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			try {
				if (first)
					first = false;
				else
					result.append("&");

				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

			} catch (UnsupportedEncodingException e) { }
		}

		return result.toString();
	}

	private synchronized static String getDeviceId(final Context context) {
		if (!deviceId.equals(""))
			return deviceId;

		String devID = "";

		try {
			// Probing the class first keeps AdsIDHelper from running when Play Services is absent,
			// which leaves devID empty for the fallbacks.
			Class.forName( "com.google.android.gms.ads.identifier.AdvertisingIdClient" );
			devID = AdsIDHelper.fetchAdvertisingId(context);
		} catch (ClassNotFoundException e) {
			//Play Services not found
		}

		if (devID.equals("")) {
			devID = DeviceIdProvider.getId(context);
			if (devID.equals("")) {
				try {
					if (!AdvertisingInfo.get(context).isLimitAdTrackingEnabled()) {
						// This id is returned without being stored in deviceId, so the lookup
						// repeats on every call.
						return AdvertisingInfo.get(context).getId();
					}
				} catch (Exception e) {
					devID = "";
				}
			}
		}
		deviceId = devID;
		return deviceId;
	}
}
