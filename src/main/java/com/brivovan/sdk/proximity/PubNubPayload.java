/*
 * Parses a JSON device payload into present device records, absent device ids and a resend-all
 * flag. parse walks the top-level object and hands the "devices" object to parseSections. That
 * method splits it into "present", which parsePresentDevices turns into DeviceRecords through one
 * parser per device type, and "absent", which parseAbsentIds flattens into id strings. typeForKey
 * maps the JSON keys to device types. Unknown keys are skipped at every level, and the getters
 * turn missing lists into empty ones.
 */
package com.brivovan.sdk.proximity;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Pair;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Device payload received from PubNub: present devices, absent device ids and the resend flag.
 */
class PubNubPayload {
    private static final Logger LOG = new Logger(PubNubPayload.class, "PubNub");
    /**
     * Null when the payload had no matching section; the getters replace null with an empty list.
     */
    List<DeviceRecord> devices;
    List<String> absentIds;
    public boolean resendAll;

    public PubNubPayload(List<DeviceRecord> devices, List<String> absentIds, boolean resendAll) {
        this.devices = devices;
        this.absentIds = absentIds;
        this.resendAll = resendAll;
    }

    /**
     * Stores the new empty list in the field, so later calls return the same list and additions to
     * it persist.
     */
    public List<DeviceRecord> getDevices() {
        return devices != null ? devices : (devices = new ArrayList<DeviceRecord>());
    }

    public List<String> getAbsentIds() {
        return absentIds != null ? absentIds : (absentIds = new ArrayList<String>());
    }

    /**
     * Expects an object such as {"isResendAll":true,"devices":{"present":{...},"absent":{...}}}.
     * It returns null after an IOException. Only IOException is caught, so a JsonReader state
     * error, such as a non-boolean isResendAll, reaches the caller.
     */
    public static PubNubPayload parse(String jsonString) {
        JsonReader reader = null;

        try {
            reader = new JsonReader(new StringReader(jsonString));
            reader.beginObject();
            List<DeviceRecord> devices = null;
            List<String> absentIds = null;
            Pair<List<DeviceRecord>, List<String>> pair;
            boolean resendAll = false;

            while (reader.hasNext()) {
                String jsonObjectName = reader.nextName();

                // Keys other than isResendAll and devices are skipped, so extra fields don't break
                // parsing.
                switch (jsonObjectName) {
                    case "area":
                        // ignored
                        reader.skipValue();
                        break;
                    case "isResendAll":
                        resendAll = reader.nextBoolean();
                        break;
                    case "devices":
                        // If "devices" appears twice, the second one replaces both lists from the
                        // first.
                        pair = parseSections(reader);
                        devices = pair.first;
                        absentIds = pair.second;
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return new PubNubPayload(devices, absentIds, resendAll);
        } catch (IOException e) {
            LOG.e("Error while parsing Pubnub JSON: ", e);
        } finally {
            // Closes the reader on success and on failure; a close error is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LOG.e("Error while parsing Pubnub JSON: ", e);
                }
            }
        }
        return null;
    }

    /**
     * Either list stays null when its key is missing from the devices object.
     */
    private static Pair<List<DeviceRecord>, List<String>> parseSections(JsonReader reader) throws IOException {
        reader.beginObject();
        List<DeviceRecord> devices = null;
        List<String> absentIds = null;

        while (reader.hasNext()) {
            String section = reader.nextName();

            switch (section) {
                case "present":
                    devices = parsePresentDevices(reader);
                    break;
                case "absent":
                    absentIds = parseAbsentIds(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return Pair.create(devices, absentIds);
    }

    /**
     * Concatenates records from every type key in the order they appear. Keys typeForKey doesn't
     * know add nothing.
     */
    private static List<DeviceRecord> parsePresentDevices(JsonReader reader) throws IOException {
        List<DeviceRecord> records = new ArrayList<DeviceRecord>();

        reader.beginObject();
        while (reader.hasNext()) {
            String deviceType = reader.nextName();
            records.addAll(parseDeviceList(deviceType, reader));
        }
        reader.endObject();
        return records;
    }

    /**
     * Absent iBeacons arrive as objects and are turned into built ids. Every other key is read as
     * a plain array of id strings and kept as given.
     */
    private static List<String> parseAbsentIds(JsonReader reader) throws IOException {
        List<String> absentIds = new ArrayList<String>();

        reader.beginObject();
        while (reader.hasNext()) {
            String deviceType = reader.nextName();
            List<String> ids;

            switch (deviceType) {
                case "ibeacons":
                    ids = parseIBeaconIds(reader);
                    break;
                default:
                    ids = parseStringArray(reader);
                    break;
            }
            absentIds.addAll(ids);
        }
        reader.endObject();
        return absentIds;
    }

    /**
     * The entries under an unknown key are skipped, and the array is closed in either case.
     */
    private static List<DeviceRecord> parseDeviceList(String objectName, JsonReader reader) throws IOException {
        List<DeviceRecord> records = new ArrayList<DeviceRecord>();

        // Opens the array itself, so the caller must leave the reader just after the key name.
        reader.beginArray();

        NADeviceType type = typeForKey(objectName);

        if (type != null) {
            switch (type) {
                case IBEACON:
                    while (reader.hasNext()) {
                        records.add(parseIBeacon(reader));
                    }
                    break;
                case WIFI:
                    while (reader.hasNext()) {
                        records.add(parseWifiDevice(reader));
                    }
                    break;
                case BLUETOOTH:
                    while (reader.hasNext()) {
                        records.add(parseBluetoothDevice(reader));
                    }
                    break;
                case BRIVOVAN:
                    while (reader.hasNext()) {
                        records.add(parseBrivoVanDevice(reader));
                    }
                    break;
            }
        }
        // For a known type the loops above already consumed every element. This loop therefore
        // only does work for an unknown key, and it keeps endArray balanced.
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
        return records;
    }

    private static DeviceRecord parseIBeacon(JsonReader reader) throws IOException {
        String proximityUuid = "";
        int major = -1;
        int minor = -1;

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            switch (key) {
                case "minor":
                    minor = reader.nextInt();
                    break;
                case "major":
                    major = reader.nextInt();
                    break;
                case "proximityUuid":
                    proximityUuid = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        String deviceId;

        // An empty uuid or a zero major or minor gives a null identifier, so the record keeps only
        // its numbers. For example, a uuid with major 1 and minor 0 yields null.
        if (proximityUuid.isEmpty() || major == 0 || minor == 0) {
            deviceId = null;
        } else {
            deviceId = DeviceIdFactory.buildIBeaconId(proximityUuid, major, minor);
        }
        // The name is passed as null because the DeviceRecord constructor builds iBeacon names
        // from major and minor.
        return new DeviceRecord(NADeviceType.IBEACON, null, deviceId, null, major, minor);
    }

    /**
     * Missing fields stay empty strings, not null.
     */
    private static DeviceRecord parseBrivoVanDevice(JsonReader reader) throws IOException {
        String appId = "";
        String name = "";
        String deviceId = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            switch (key) {
                case "appId":
                    appId = reader.nextString();
                    break;
                case "deviceId":
                    deviceId = reader.nextString();
                    break;
                case "name":
                    name = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new DeviceRecord(NADeviceType.BRIVOVAN, name, deviceId, appId);
    }

    private static DeviceRecord parseBluetoothDevice(JsonReader reader) throws IOException {
        String name = "";
        String bluetoothId = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            switch (key) {
                case "name":
                    name = reader.nextString();
                    break;
                case "bluetoothId":
                    bluetoothId = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        DeviceRecord record;

        // Ids starting with "WE" become WEARABLE. Other ids, including an empty one, go in as
        // BLUETOOTH, and DeviceRecord may still retype them by name.
        if (!TextUtils.isEmpty(bluetoothId)) {
            if (bluetoothId.startsWith("WE")) {
                record = new DeviceRecord(NADeviceType.WEARABLE, name, bluetoothId, null);
            } else {
                record = new DeviceRecord(NADeviceType.BLUETOOTH, name, bluetoothId, null);
            }
        } else {
            record = new DeviceRecord(NADeviceType.BLUETOOTH, name, bluetoothId, null);
        }
        return record;
    }

    private static DeviceRecord parseWifiDevice(JsonReader reader) throws IOException {
        String wifiNetworkId = "";
        String ssid = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();

            switch (key) {
                case "ssid":
                    ssid = reader.nextString();
                    break;
                case "wifiNetworkId":
                    wifiNetworkId = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // The SSID becomes the name and the network id becomes the identifier, which DeviceRecord
        // converts to a device id.
        return new DeviceRecord(NADeviceType.WIFI, ssid, wifiNetworkId, null);
    }

    /**
     * JsonReader.nextString also accepts numbers, returning their text; any other element type
     * throws.
     */
    private static List<String> parseStringArray(JsonReader reader) throws IOException {
        List<String> values = new ArrayList<String>();

        reader.beginArray();
        while (reader.hasNext()) {
            values.add(reader.nextString());
        }
        reader.endArray();
        return values;
    }

    /**
     * Builds each absent id with the same DeviceIdFactory call parseIBeacon uses, so absent ids
     * can be matched against present records.
     */
    private static List<String> parseIBeaconIds(JsonReader reader) throws IOException {
        List<String> ids = new ArrayList<String>();
        String proximityUuid = "";
        int major = 0;
        int minor = 0;

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();

                switch (key) {
                    case "proximityUuid":
                        proximityUuid = reader.nextString();
                        break;
                    case "major":
                        major = reader.nextInt();
                        break;
                    case "minor":
                        minor = reader.nextInt();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // only entries with a uuid and non-zero major and minor are kept
            if (!TextUtils.isEmpty(proximityUuid) && major != 0 && minor != 0) {
                ids.add(DeviceIdFactory.buildIBeaconId(proximityUuid, major, minor));
            }
        }
        reader.endArray();
        return ids;
    }

    /**
     * The list-style and id-style key of a type map to the same type. Anything else returns null,
     * which parseDeviceList treats as a skip.
     */
    private static NADeviceType typeForKey(String key) {
        switch (key) {
            case "ibeacons":
                return NADeviceType.IBEACON;
            case "wifiNetworks":
            case "wifiNetworkIds":
                return NADeviceType.WIFI;
            case "brivovanDevices":
            case "brivovanDeviceIds":
                return NADeviceType.BRIVOVAN;
            case "nonBrivovanBluetoothIds":
            case "nonBrivovanDevices":
                return NADeviceType.BLUETOOTH;
        }
        return null;
    }
}
