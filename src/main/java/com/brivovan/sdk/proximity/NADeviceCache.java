/*
 * Keeps known devices in two maps, one by id and one per device type, updated together under the
 * object's lock so a device is in both or neither. Adding an id already present keeps the existing
 * entry; removal and clearing touch both maps.
 */
package com.brivovan.sdk.proximity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NADeviceCache {

    // Devices are kept by id, with an additional index by device type.

    private final Logger logger;
    private final Map<String,NADevice> devicesById;
    private final Map<NADeviceType,Map<String,NADevice>> devicesByType;

    public NADeviceCache(String tag) {
        logger = new Logger(NADeviceCache.class, tag);
        synchronized (this) {
            devicesById = new HashMap<String, NADevice>();
            devicesByType = new EnumMap<NADeviceType, Map<String, NADevice>>(NADeviceType.class);
            for (NADeviceType type : NADeviceType.values()) {
                devicesByType.put(type, new HashMap<String, NADevice>());
            }
        }
    }

    /**
     * Returns a new list, so later cache changes do not show in it.
     */
    public synchronized List<NADevice> getDevices() {
        return new ArrayList<NADevice>(devicesById.values());
    }

    /**
     * Returns the cache's own map for that type, not a copy, so changes made through it alter the
     * cache.
     */
    public synchronized Map<String,NADevice> getDevicesOfType(NADeviceType deviceType) {
        return devicesByType.get(deviceType);
    }

    public synchronized void removeDevice(NADevice device) {

        if (getDevice(device.getId()) != null) {
            logger.d("Removing: ", device.getId(), " ", device.getName());
            devicesById.remove(device.getId());
            devicesByType.get(device.getType()).remove(device.getId());
        } else {
            logger.d("Already not in cache: ", device.getId());
        }
    }

    /**
     * A null id returns null without touching the map.
     */
    public synchronized NADevice getDevice(String id) {

        NADevice cached = null;
        if (id != null) {
            cached = devicesById.get(id);
            logger.d("Cache returning: ", cached, " for: ", id);
        }
        return cached;
    }

    /**
     * The first device stored under an id wins; later adds with the same id are ignored.
     */
    public synchronized void addDevice(NADevice device) {

        if (getDevice(device.getId()) == null) {
            devicesById.put(device.getId(), device);
            devicesByType.get(device.getType()).put(device.getId(), device);
            logger.d("Caching: ", device.getId(), " ", device.getName());
        }
    }

    public synchronized void clearDevices() {

        logger.d("Requested clear.");
        devicesById.clear();

        for (Map<String,NADevice> deviceMap : devicesByType.values()) {
            deviceMap.clear();
        }
    }
}
