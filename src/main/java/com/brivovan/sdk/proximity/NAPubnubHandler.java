/*
 * Keeps one PubNub client per subscribe key, listens on subscribed channels and hands parsed
 * device payloads to registered listeners. subscribe calls initPubnub first, so a change of key
 * tears down the old client before the new subscription is made. The shared callback tracks
 * connection state and a resubscribeNeeded flag, which reconnect reads to decide whether to force
 * a resubscribe, and it forwards connectivity loss and regain to AreaScanner. The static
 * buildReport turns sighted devices plus the connected Wi-Fi network into the JSON "observed"
 * report, grouping devices into arrays by type and labelling their signal strength.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 class NAPubnubHandler extends PlatformComponent {

    private static final Logger LOG = new Logger(NAPubnubHandler.class,"PN");

    private enum ConnectionState {
        CONNECTED, DISCONNECTED, ERROR, RECONNECTING
    }

    private Pubnub pubnub;
    private String subscribeKey;
    private Set<String> subscribedChannels = new HashSet<>(2);
    /**
     * Starts true, so a reconnect before any callback forces a resubscribe. The error and
     * disconnect callbacks set it, and the message, connect and reconnect callbacks clear it.
     */
    private boolean resubscribeNeeded = true;
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;

    private Callback messageCallback = new Callback() {

        @Override
        public void successCallback(String channel, Object message) {
            LOG.d("received message on channel ", channel);
            LOG.d("message:  ", message);
            // Any received message proves the subscription works, so a pending resubscribe is
            // dropped even if parsing then fails.
            resubscribeNeeded = false;
            try {
                //parse incoming message
                PubNubPayload payload = PubNubPayload.parse(message.toString());

                if (listeners != null) {

                    if (payload.resendAll) {
                        //inform listeners of resendAll message
                        List<DeviceRecord> devices = payload.getDevices();
                        // In a resendAll payload, devices are keyed by identifier; if two records
                        // share one, the later record in the list replaces the earlier.
                        Map<String, DeviceRecord> deviceMap = new HashMap<>(devices.size());
                        for (int i = 0, size = devices.size(); i < size; i++) {
                            DeviceRecord record = devices.get(i);
                            deviceMap.put(record.getIdentifier(), record);
                        }
                        for (NAPubnubListener listener : listeners) {
                            listener.onResendAllReceived(deviceMap);
                        }

                    } else {
                        //inform listeners of message
                        for (NAPubnubListener listener : listeners) {
                            // Each listener gets the sighted device list and the ids the payload
                            // reports as absent.
                            listener.onPubnubMessageReceived(payload.getDevices(), payload.getAbsentIds());
                        }
                    }

                }

            } catch (Exception e) {
                // Parse and listener errors are caught here, so they do not propagate out of the
                // callback. A throwing listener stops delivery of that message to the listeners
                // after it, and the state is still set to CONNECTED below.
                LOG.e("exception on message receipt: ", e, message.toString());
            }
            connectionState = ConnectionState.CONNECTED;
        }

        @Override
        public void connectCallback(String channel, Object message) {
            LOG.d("Connected to channel", channel, " ",message);
            connectionState = ConnectionState.CONNECTED;
            resubscribeNeeded = false;

        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            LOG.w("Error in channel ", channel, "; error: ",error.toString());

            connectionState = ConnectionState.ERROR;
            resubscribeNeeded = true;
        }

        @Override
        public void reconnectCallback(String channel, Object message) {
            LOG.w("Reconnected to channel",channel, " ", message);
            resubscribeNeeded = false;
            connectionState = ConnectionState.CONNECTED;

            // Regaining the channel is reported to AreaScanner the same way NAReceiver reports a
            // system connectivity change; disconnectCallback below reports the loss.
            AreaScanner.getInstance().onConnectivityRegained();
        }

        @Override
        public void disconnectCallback(String channel, Object message) {
            LOG.w("Disconnected from channel",channel, " ", message);
            resubscribeNeeded = true;
            connectionState = ConnectionState.DISCONNECTED;

            AreaScanner.getInstance().onConnectivityLost();
        }
    };
    private Set<NAPubnubListener> listeners = new HashSet<>(2);
    private static NAPubnubHandler instance;

    protected NAPubnubHandler(Context context) {
        super(context);
        sLatch.countDown();
    }

    public static void setInstance(NAPubnubHandler instance) {
        NAPubnubHandler.instance = instance;
    }

    public static NAPubnubHandler getInstance() {
        return instance;
    }


    @Override
    protected void onDestroy(Context context) {
        // Unsubscribes before shutting down, then drops the client so that a later initPubnub
        // treats it as uninitialized.
        if (pubnub != null) {
            pubnub.unsubscribeAll();
            pubnub.shutdown();
            pubnub = null;
        }
        listeners.clear();
        listeners = null;
        instance = null;

    }

    public void initPubnub(String subscribeKey) {

        boolean initialized = pubnub != null;
        // TextUtils.equals treats two nulls as equal, so an existing client created with a null
        // key is reused for another null key.
        boolean sameKey = TextUtils.equals(this.subscribeKey, subscribeKey);

        // An existing client with the same key is kept; only a first call or a different key
        // builds a new one.
        if (!initialized || !sameKey) {


            // The old client is unsubscribed and shut down before it is replaced, so its channels
            // stop delivering to messageCallback.
            if (initialized) {
                pubnub.unsubscribeAll();
                pubnub.shutdown();
                pubnub = null;
            }


            this.subscribeKey = subscribeKey;
            pubnub = new Pubnub("", subscribeKey, true);
            pubnub.setResumeOnReconnect(true);


        }


    }

    public void addListener(NAPubnubListener listener) {
        listeners.add(listener);
    }

    public void subscribe(String subscribeKey, String channel) {
        initPubnub(subscribeKey);
        try {
            pubnub.subscribe(channel,messageCallback);
            // A channel is recorded only after subscribe returns without throwing; on
            // PubnubException it is left out and the stack trace is printed.
            subscribedChannels.add(channel);
            LOG.d("subscribed to channel ",channel);
        } catch (PubnubException e) {
            e.printStackTrace();
        }
    }

    public void reconnect() {
        if (pubnub != null) {
            // Does nothing unless an error or disconnect has been seen since the last successful
            // callback, or no callback has arrived yet.
            if (resubscribeNeeded) {

                LOG.d("Pubnub Reconnecting!");
                pubnub.disconnectAndResubscribe();
            }
        }

    }

    /**
     * Build the Observed JSON structure for pubnub messages out of a set of NADevices and
     * the currently connected wifi connection info, if any.
     * @param relevantDevices the device set to build JSON of
     * @param info current connected wifi info
     * @param resendAll whether the report asks for all devices to be resent
     * @return the JSON report
     * @throws JSONException if something goes wrong
     */
    public static JSONObject buildReport(Collection<NADevice> relevantDevices, WifiInfo info, boolean resendAll) throws JSONException {

        final JSONObject pubNubMessage = new JSONObject();

        final JSONObject observed = new JSONObject();

        final String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";

        // A fresh formatter is made per report because SimpleDateFormat is not thread-safe. The Z
        // pattern gives offsets like +0000; Locale.US keeps the digits and calendar the server reads.
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);

        // Each device goes into the array named for its type, and BLUETOOTH and WEARABLE share
        // "nonBrivovanDevices". With an empty collection, observed stays an empty object, but
        // deviceId and resendAll are still set.
        for (final NADevice device : relevantDevices) {
            final NADeviceType type = device.getType();
            switch (type) {
                case IBEACON:
                    appendToArray(observed, "ibeacons", deviceToJson(device, type, sdf));
                    break;
                case WIFI:
                    appendToArray(observed, "wifiNetworks", deviceToJson(device, type, sdf));
                    break;
                case BRIVOVAN:
                    appendToArray(observed, "brivovanDevices", deviceToJson(device, type, sdf));
                    break;
                case WEARABLE:
                case BLUETOOTH:
                    appendToArray(observed, "nonBrivovanDevices", deviceToJson(device, type, sdf));
                    break;
            }
        }

        // The connected network is added only when the WIFI scan is enabled. It goes into the same
        // "wifiNetworks" array, so a network that a scan also sighted can appear twice, once with
        // isConnected false and once with true.
        if (info != null && NAProximityPreferences.get().isEnabled(NAScanType.WIFI)) {
            appendToArray(observed, "wifiNetworks", wifiToJson(info, sdf));
        }

        pubNubMessage.put("observed", observed);
        pubNubMessage.put("deviceId", BrivoVanIdProvider.getInstance().getOrCreateBrivoVanId());
        pubNubMessage.put("resendAll", resendAll);

        return pubNubMessage;

    }


    private static JSONObject deviceToJson(NADevice device, NADeviceType type, SimpleDateFormat sdf) throws JSONException {
        JSONObject json = new JSONObject();
        // Every device entry carries lastSeen and a signal label; the remaining fields depend on
        // the type.
        json.put("lastSeen", sdf.format(device.getLastSeenTimestamp()));
        json.put("signal", proximityLabel(device.getSignalStrength()));

        switch (type) {
            case WIFI:
                json.put("wifiNetworkId", device.getId());
                json.put("ssid", device.getName());
                json.put("isConnected", false); //we do not know if this network is connected.
                break;
            case BRIVOVAN:
                json.put("deviceId", device.getId());
                json.put("appId",device.getAppId());
                break;
            case BLUETOOTH:
            case WEARABLE:
                json.put("bluetoothId", device.getId());
                json.put("name", device.getName());
                break;
            case IBEACON:
                json.put("proximityUuid", device.getBeaconUUID());
                json.put("major", device.getMajor());
                json.put("minor", device.getMinor());
                break;

        }
        return json;
    }


    private static JSONObject wifiToJson(WifiInfo info, SimpleDateFormat sdf) throws JSONException {
        JSONObject json = new JSONObject();
        // The connected network has no sighting time of its own, so lastSeen is the moment the
        // report is built.
        json.put("lastSeen", sdf.format(System.currentTimeMillis()));
        json.put("signal", proximityLabel(info.getRssi()));
        json.put("wifiNetworkId", DeviceIdFactory.toDeviceId(NADeviceType.WIFI, info.getBSSID()));
        if (info.getSSID() != null) {
            // WifiInfo.getSSID wraps a UTF-8 name in double quotes, which are stripped here, so
            // "\"Office\"" becomes "Office".
            json.put("ssid", info.getSSID().replaceAll("\"", ""));
        }
        json.put("isConnected", true);
        return json;
    }

    private static void appendToArray(final JSONObject observed, final String key, final JSONObject details) throws JSONException {
        // The first entry for a key creates the array. Later entries go into the existing array,
        // which JSONArray.put changes in place and returns, so two iBeacons end up as
        // "ibeacons":[first, second].
        final JSONArray existingArray = observed.optJSONArray(key);
        final JSONArray deviceArray;
        if (existingArray == null) {
            deviceArray = new JSONArray();
            deviceArray.put(details);
            observed.put(key, deviceArray);
        } else {
            observed.put(key, existingArray.put(details));
        }

    }

    private static String proximityLabel(int rssi){

        // The thresholds are inclusive: -50 and -55 give "Immediate", -56 through -70 give "Near",
        // and -71 or lower give "Far".
        String label = "Far";

        if (rssi >= -55) {
            label = "Immediate";
        } else if (rssi >= -70) {
            label = "Near";
        }
        return label;
    }

    /**
     * Called from messageCallback, with onResendAllReceived for resendAll payloads and
     * onPubnubMessageReceived for all others.
     */
    public interface NAPubnubListener{

        void onPubnubMessageReceived(List<DeviceRecord> sightedDevices, List<String> lostDevices);
        void onResendAllReceived(Map<String,DeviceRecord> currentlyTrackedDevices);

    }

}
