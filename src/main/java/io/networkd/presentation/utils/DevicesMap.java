/*
 * Keeps devices keyed by id in a LinkedHashMap, plus a list copy of its values for position
 * access. Most mutators rebuild the list from the map afterwards, so list order follows the map's
 * first-insertion order. Every method is synchronized on the instance, so the map and the list
 * change together under one lock.
 */
package io.networkd.presentation.utils;

import com.brivovan.sdk.proximity.NADevice;

import io.networkd.presentation.fragments.SampleFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DevicesMap {

    private final Map<String, NADevice> deviceHash;
    private final List<NADevice> devices;

    public DevicesMap() {
        deviceHash = new LinkedHashMap<>();
        devices = new ArrayList<>();
    }

    public synchronized boolean put(NADevice device) {
        // Putting an id that is already present replaces the device but keeps its original
        // position, because LinkedHashMap keeps insertion order on re-insert.
        deviceHash.put(device.getId(), device);
        devices.clear();
        devices.addAll(deviceHash.values());
        return true;
    }

    public synchronized boolean putAll(List<NADevice> items) {
        for (NADevice device : items) {
            deviceHash.put(device.getId(), device);
        }
        devices.clear();
        devices.addAll(deviceHash.values());
        return true;
    }

    public synchronized void clear() {
        deviceHash.clear();
        devices.clear();
    }

    public synchronized boolean contains(NADevice device) {
        return deviceHash.containsKey(device.getId());
    }

    public synchronized boolean contains(String key) {
        return deviceHash.containsKey(key);
    }

    public synchronized NADevice get(String key) {
        return deviceHash.get(key);
    }

    /**
     * Indexes into the list copy, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public synchronized NADevice get(int position) {
        return devices.get(position);
    }

    public synchronized int indexOf(NADevice device) {
        return devices.indexOf(device);
    }

    public synchronized boolean isEmpty() {
        return deviceHash.isEmpty();
    }

    /**
     * Removes from both collections directly instead of rebuilding the list. The returned device
     * is the map's entry for that id.
     */
    public synchronized NADevice remove(int location) {
        NADevice device = devices.remove(location);
        return deviceHash.remove(device.getId());
    }

    public synchronized boolean remove(NADevice device) {
        NADevice removed = deviceHash.remove(device.getId());
        devices.clear();
        devices.addAll(deviceHash.values());
        return removed != null;
    }

    public synchronized int size() {
        return devices.size();
    }

    /**
     * Removing through the values iterator deletes the matching map entries, and the list is then
     * rebuilt to match.
     */
    public synchronized void remove(SampleFragment.NADeviceFilter filter) {
        Iterator<NADevice> iterator = deviceHash.values().iterator();
        while (iterator.hasNext()) {
            NADevice nextDevice = iterator.next();
            if (filter.filter(nextDevice)) iterator.remove();
        }
        devices.clear();
        devices.addAll(deviceHash.values());
    }
}
