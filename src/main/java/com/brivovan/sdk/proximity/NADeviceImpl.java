package com.brivovan.sdk.proximity;

import android.content.Context;

import java.util.Arrays;
import java.util.Locale;

/**
 * Class to represent a nearby device.
 */
public class NADeviceImpl extends NADevice implements DeviceCaches.CacheMembershipListener {

    /**
     * The number of bar levels; toPowerbars gives 0 to this many bars.
     */
    public static final int NUM_POWERBAR_LEVELS = 5;

    /**
     * These bounds are the RSSI range in dBm. MIN_RSSI_BLUETOOTH is also the starting signal
     * strength for a new device.
     */
    public static final int MAX_RSSI_BLUETOOTH = -55;
    public static final int MIN_RSSI_BLUETOOTH = -100;
    /**
     * Declared as the strength marking a lost device. setOutOfRange changes only the status and
     * does not write this value.
     */
    public static final int OUT_OF_RANGE_STRENGTH = -128;
    private final String address;
    private final String appId;
    private final NADeviceType type;
    private byte[] info;

    private String id;
    private String name;
    private int signalStrength;
    private NADeviceStatus status = NADeviceStatus.UNKNOWN;
    private boolean remote;
    private int powerbars;
    private NotificationDispatcher dispatcher;
    /**
     * -1 means the device has never been seen. setSignalStrength replaces it with a
     * System.currentTimeMillis() value.
     */
    private long lastSeenTimestamp = -1;
    private int major = 0;
    private int minor = 0;
    private int txPower = 0;
    private String beaconUUID = "";

    /**
     * A null id is derived from the type and address. A null name falls back to the id, so getName
     * never returns null and the comparators can call compareToIgnoreCase safely. New devices
     * start at MIN_RSSI_BLUETOOTH with status UNKNOWN.
     */
    private NADeviceImpl(NADeviceType type, String name, String id, String address, byte[] info, String appId, boolean remote) {
        this.type = type;
        if (id == null) {
            id = DeviceIdFactory.toDeviceId(type, address);
            this.id = id;
        } else {
            this.id = id;
        }
        this.address = address;
        if (name == null) {
            this.name = id;
        } else {
            this.name = name;
        }
        this.signalStrength = MIN_RSSI_BLUETOOTH;
        this.appId = appId;
        this.info = info;
        this.remote = remote;
    }

    /**
     * Gets the cached NADeviceImpl for a discovered local device, or builds and caches a new one.
     *
     * @param type    The type of device.
     * @param name    The device's broadcasted name.
     * @param id      The id of the device. If null, an id will be generated for the device based on the given type and address.
     * @param address The address portion of the identifier.
     * @param appId   The app key of any application that has the app.
     * @param info    Any info that was broadcast.
     * @return the cached or new instance
     */
    public static NADeviceImpl getOrBuild(NADeviceType type, String name, String id, String address, String appId, byte[] info) {

        // Non-iBeacon devices get the defaults of an empty UUID and major and minor of 0, matching
        // the contract of the NADevice getters.
        return getOrBuild(type, name, id, address, appId, info, "", 0, 0);
    }

    /**
     * Gets the cached NADeviceImpl for a discovered local device, or builds and caches a new one.
     *
     * @param type    The type of device.
     * @param name    The device's broadcasted name.
     * @param id      The id of the device. If null, an id will be generated for the device based on the given type and address.
     * @param address The address portion of the identifier.
     * @param appId   The app key of any application that has the app.
     * @param info    Any info that was broadcast.
     * @param deviceBeaconUUID    The UUID of the iBeacon device when the device is iBeacon
     * @param deviceMajor    The major of the iBeacon device when the device is iBeacon
     * @param deviceMinor    The minor of the iBeacon device when the device is iBeacon
     * @return the cached or new instance
     */
    public static NADeviceImpl getOrBuild(NADeviceType type, String name, String id, String address, String appId, byte[] info, String deviceBeaconUUID, int deviceMajor, int deviceMinor) {
        // A null id is derived here, as the constructor would, so the lookup finds the cached device.
        if (id == null) {
            id = DeviceIdFactory.toDeviceId(type, address);
        }
        NADeviceImpl device = DeviceCaches.getInstance().getLocalDevice(id);
        if (device == null) {
            device = new NADeviceImpl(type, name, id, address, info, appId, false);

            if (type == NADeviceType.IBEACON) {
                device.beaconUUID = deviceBeaconUUID;
                device.major = deviceMajor;
                device.minor = deviceMinor;
            }
            // A device found locally replaces any remote entry with the same id, so one device
            // never sits in both caches.
            NADeviceImpl remoteDevice = DeviceCaches.getInstance().getRemoteDevice(id);
            if (remoteDevice != null) {
                DeviceCaches.getInstance().removeRemoteDevice(remoteDevice);
            }
            // The instance is added to the cache last, after its beacon fields are set.
            DeviceCaches.getInstance().addLocalDevice(device);

        }
        return device;
    }

    /**
     * The id a remote device is cached under: the area server's identifier with its two-character
     * prefix kept and the rest lower-cased, e.g. "XYAB12" becomes "XYab12". Identifiers shorter
     * than two characters throw StringIndexOutOfBoundsException.
     */
    static String toRemoteDeviceId(String identifier) {
        return identifier.substring(0, 2) + identifier.substring(2).toLowerCase(Locale.getDefault());
    }

    public static NADeviceImpl getOrBuildRemote(DeviceRecord record) {
        // The cache is looked up with the id it stores.
        String deviceId = toRemoteDeviceId(record.getIdentifier());
        NADeviceImpl device = DeviceCaches.getInstance().getRemoteDevice(deviceId);
        if (device == null) {
            device = new NADeviceImpl(record.getType(), record.getName(), deviceId, record.getIdentifier(), null, record.getAppId(), true);
            if (device.getType() == NADeviceType.IBEACON) {
                // getMajorMinor must return at least two entries, with major at index 0 and minor
                // at index 1.
                int[] majorMinor = record.getMajorMinor();

                device.major = majorMinor[0];
                device.minor = majorMinor[1];
                device.txPower = 0;
            }
            DeviceCaches.getInstance().addRemoteDevice(device);
        }

        return device;
    }

    /**
     * Get a NADevice for the local device.
     *
     * @return The device.
     */
    public static NADeviceImpl getLocalDevice() {
        // A new instance is built on each call and is never added to the cache, so it has no
        // dispatcher and sends no notifications.
        return new NADeviceImpl(NADeviceType.BRIVOVAN, NAProximityPreferences.get().getFriendlyName(),
                BrivoVanIdProvider.getInstance().getOrCreateBrivoVanId(),
                BluetoothScanner.getInstance().getAdapterAddress(),
                NAProximityPreferences.get().getInfo(), NAProximityPreferences.get().getAppKey(), false);
    }

    /**
     * Gets the address portion of the device identifier.
     *
     * @return The address portion of the device identifier.
     */
    public String getAddress() {
        return address;
    }

    @Override
    public NADeviceType getType() {
        return type;
    }

    @Override
    public int getSignalStrength() {
        return signalStrength;
    }

    @Override
    public NADeviceStatus getStatus() {
        return status;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(Context context, String name) {
        this.name = name;
    }

    @Override
    public int getPowerbars() {
        return powerbars;
    }

    @Override
    public long getLastSeenTimestamp() {
        return lastSeenTimestamp;
    }

    @Override
    public byte[] getInfo() {
        return info;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public NAMessage createMessageToSend(byte[] data) {
        return NAMessageImpl.buildMessageForDelivery(this, data);
    }

    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    @Override
    public String getBeaconUUID() {
        return beaconUUID;
    }

    @Override
    public int getTxPower() {
        return txPower;
    }

    public void setIBeaconData(int txpower) {

        this.txPower = txpower;

    }

    @Override
    public boolean isRemote() {
        return remote;
    }

    public boolean isInRange() {
        return status.equals(NADeviceStatus.IN_RANGE);
    }

    public void setSignalStrength(int signalStrength) {
        // Every reading counts as a sighting. It refreshes the timestamp and the powerbars before
        // the status is checked.
        this.lastSeenTimestamp = System.currentTimeMillis();
        this.signalStrength = signalStrength;
        this.powerbars = toPowerbars(this.signalStrength);
        // A status listener is notified only on the transition into range. Later readings send
        // only an update notification.
        if (status != NADeviceStatus.IN_RANGE) {
            status = NADeviceStatus.IN_RANGE;
            notifyStatusChanged();
        } else {
            notifyUpdated();
        }
    }

    public void setOutOfRange() {
        // The listener is notified even when the device was already out of range.
        status = NADeviceStatus.OUT_OF_RANGE;
        notifyStatusChanged();
    }

    @Override
    public void onDeviceAdded() {
        // Cache membership controls notifications. Only devices held in a cache have a dispatcher,
        // so uncached instances change state silently.
        if (dispatcher == null) {
            dispatcher = NotificationDispatcher.getInstance();
        }
    }

    @Override
    public void onDeviceRemoved() {
        dispatcher = null;
    }

    private static int toPowerbars(int signalStrength) {
        // Readings are held to MIN_RSSI_BLUETOOTH..MAX_RSSI_BLUETOOTH, so -100 dBm or less gives 0
        // bars and -55 or more gives NUM_POWERBAR_LEVELS; -60 gives 4.
        int rssi = Math.max(MIN_RSSI_BLUETOOTH, Math.min(MAX_RSSI_BLUETOOTH, signalStrength));
        return (rssi - MIN_RSSI_BLUETOOTH) * NUM_POWERBAR_LEVELS / (MAX_RSSI_BLUETOOTH - MIN_RSSI_BLUETOOTH);
    }

    private void notifyUpdated() {
        if (dispatcher != null) {
            NotificationDispatcher.getInstance().notifyDeviceUpdated(this);
        }
    }

    private void notifyStatusChanged() {
        if (dispatcher != null) {
            dispatcher.notifyDeviceStatusChanged(this);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NADeviceImpl{");
        sb.append(", mAppId='").append(appId).append('\'');
        sb.append(", mId='").append(id).append('\'');
        sb.append(", mIsRemote=").append(remote);
        sb.append(", mName='").append(name).append('\'');
        sb.append(", rssi=").append(signalStrength);
        sb.append(", info=").append(Arrays.toString(info));
        sb.append(", mType=").append(type);
        sb.append(", status=").append(status);
        if (type == NADeviceType.IBEACON) {
            sb.append(", mMajor=").append(major);
            sb.append(", mMinor=").append(minor);
        }
        sb.append('}');
        return sb.toString();
    }
}
