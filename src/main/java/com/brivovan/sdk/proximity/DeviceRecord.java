/*
 * Holds one device entry (type, name, identifier, app id, iBeacon major and minor) and adjusts
 * some fields by type when it is built.
 */
package com.brivovan.sdk.proximity;

class DeviceRecord {
    NADeviceType type;
    String name;
    int major;
    int minor;
    String appId;
    String identifier;

    /**
     * Records built without major and minor store -1 for both.
     */
    public DeviceRecord(NADeviceType type, String name, String identifier, String appId) {
        this(type, name, identifier, appId, -1, -1);
    }

    public DeviceRecord(NADeviceType type, String name, String identifier, String appId, int major, int minor) {
        this.name = name;
        this.type = type;
        this.identifier = identifier;
        // Fixes up fields by type. iBeacon names are rebuilt from major and minor, so major 5 and
        // minor 7 give "iBeacon 5:7". Bluetooth records whose name lacks the Bluetooth type code
        // become WEARABLE. WiFi identifiers are converted to device ids.
        switch (type) {
            case IBEACON:
                this.name = "iBeacon " + major + ":" + minor;
                break;
            case BLUETOOTH:
                if (!name.startsWith(NADeviceType.BLUETOOTH.getCode())) {
                    this.type = NADeviceType.WEARABLE;
                }
                break;
            case WIFI:
                this.identifier = DeviceIdFactory.toDeviceId(type, identifier);
                break;

        }
        this.appId = appId;
        this.major = major;
        this.minor = minor;
    }

    public NADeviceType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns a new array on each call, so writing into it leaves the record unchanged.
     */
    public int[] getMajorMinor() {
        return new int[]{this.major, this.minor};
    }
}
