package com.brivovan.sdk.proximity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the server API
 */
class ApiClient extends PlatformComponent {

    //******************************************* static members **********************************//

    public static final Logger logger = new Logger(ApiClient.class);

    /**
     * Set only through setInstance; getInstance returns null until then.
     */
    private static ApiClient instance;

    //******************************************* static methods **********************************//

    public static void setInstance(ApiClient instance) {
        ApiClient.instance = instance;
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * @return the app key stored in the preferences
     */
    private static String getAppKey2() {
        // Read fresh from the preferences on every call, so each request uses the current value.
        return NAProximityPreferences.get().getAppKey();
    }

    private static String getAppPackage() {
        return NAProximityPreferences.get().getPackage();
    }

    private static String getUserAgent2() {
        return NAProximityPreferences.get().getUserAgent();
    }

    private static String getServerUrl2() {
        return NAProximityPreferences.get().getServerUrl();
    }

    private static String getAreaServerUrl() {
        return NAProximityPreferences.get().getAreaServerUrl();
    }

    //******************************************* members *****************************************//

    private final HTTPRequestHelper requestHelper;

    //******************************************* code ********************************************//

    protected ApiClient(Context context) {
        super(context);
        requestHelper = new HTTPRequestHelper(context);
        logger.d("API Ready.");
        sLatch.countDown();
    }

    @Override
    protected void onDestroy(Context context) {

    }

    /**
     * Checks the current app with the server.
     *
     * @return the parsed server response
     */
    public JSONObject checkApp() throws IOException {
        String appKey = ApiClient.getAppKey2();
        String appPkg = ApiClient.getAppPackage();
        String version = getSdkVersion();

        logger.d("Check: app_id = ", appKey, "app_pkg = ", appPkg, "sdkVersion = ", version);
        Map<String, String> params = new HashMap<>();
        // URLEncoder.encode throws NullPointerException on a null value, so the app key, package
        // and SDK version must all be set before checking.
        params.put("app_id", URLEncoder.encode(appKey, "UTF-8"));
        params.put("pkg_name", URLEncoder.encode(appPkg, "UTF-8"));
        params.put("sdk_version", URLEncoder.encode(version, "UTF-8"));
        // The result may be null, depending on what JsonResponse.parseJsonResponse does with the body.
        return JsonResponse.parseJsonResponse(requestHelper
                .executeRequest(getUserAgent2(), HTTPRequestHelper.RequestType.GET_TYPE,
                        getServerUrl2(),
                        "/1.0/api/apps/check", null, null, null, params));
    }

    /**
     * Reports client config to server.
     *
     * @param params the params that are reported
     * @return the pubnub key and channel, or null if the response lacks them
     */
    public Pair<String, String> reportClient(JSONObject params) throws IOException {
        // Whether an HTTP error throws or yields a body is decided by HTTPRequestHelper; this
        // method only adds the null result for missing fields.
        return parsePubnubConfig(requestHelper
                .post(getUserAgent2(), "application/json",
                        getAreaServerUrl() + "/api/report/client",
                        null, null, null, params)
        );
    }


    /**
     * posts a single scan event to the area server
     *
     * @param devices        devices that should be reported
     * @param clientPosition client position
     * @param resendAll      whether the report asks for all devices to be resent
     * @return true if the server answered with an empty response
     */
    public boolean postScan(Collection<NADevice> devices, WifiInfo clientPosition, boolean resendAll) throws JSONException, IOException {
        JSONObject reportPayload = NAPubnubHandler.buildReport(devices, clientPosition, resendAll);
        JSONObject response = JsonResponse.parseJsonResponse(requestHelper.post(getUserAgent2(),
                "application/json",
                getAreaServerUrl() + "/api/scan/full", null, null, null, reportPayload));
        boolean success;
        // The area server reports success with an empty JSON object; any field in the answer is
        // treated as an error. A null response would throw here.
        if (response.length() == 0) {
            logger.d("successfully POSTed data to /api/scan/full");
            success = true;
        } else {
            logger.e("error while posting to /api/scan/full: ", response);
            success = false;
        }
        return success;
    }

    private String getSdkVersion() {
        // Called only for its side effect before the static version is read.
        NAPlatform.get(mContext);
        return NAPlatform.getVersion();
    }

    /**
     * Parses the pubnub setup responses.
     *
     * @param response the server response
     * @return the pubnub key and channel, or null if they are missing
     */
    private static Pair<String, String> parsePubnubConfig(InputStream response) {
        JSONObject json = JsonResponse.parseJsonResponse(response);
        Pair<String, String> setup = null;
        // Both fields must be present; otherwise null is returned instead of a half-filled pair.
        if (json != null && json.has("pubnubKey") && json.has("channel")) {
            try {
                setup = Pair.create(json.getString("pubnubKey"), json.getString("channel"));
            } catch (JSONException e) {
                // A field of the wrong type is logged and yields null rather than throwing.
                e.printStackTrace();
            }
        }
        return setup;
    }
}
