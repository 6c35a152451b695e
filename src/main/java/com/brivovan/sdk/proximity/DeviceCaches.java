/*
 * Keeps two NADeviceCache stores, one local and one remote, plus a map of introspected peers keyed
 * by address. The constructor registers the object as the process-wide instance. Adding or
 * removing a device first changes the matching cache and then calls that device's own
 * onDeviceAdded or onDeviceRemoved hook. cachePeer writes peer entries and getPeer reads them,
 * both under the map's lock. isExpired judges an entry by its lastSeenTime against a three-minute
 * timeout. onDestroy clears and nulls all three stores and the instance, so any later call on this
 * object throws NullPointerException.
 */
package com.brivovan.sdk.proximity;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Holds the caches of local and remote devices and of introspected peers.
 */
class DeviceCaches extends PlatformComponent {
    public interface CacheMembershipListener {

        /* Invoked when a device is added to the cache. */
        void onDeviceAdded();

        /* Invoked when a device is removed from the cache. */
        void onDeviceRemoved();
    }

    private static final Logger log = new Logger(DeviceCaches.class);

    private static DeviceCaches instance = null;

    public static void setInstance(DeviceCaches caches) {
        instance = caches;
    }

    /**
     * Returns null before the constructor runs and again after onDestroy.
     */
    public static DeviceCaches getInstance() {
        return instance;
    }

    // Cached peers expire 3 minutes after they were last cached.
    private static final long cacheTimeoutMillis = TimeUnit.SECONDS.toMillis(180);

    private NADeviceCache localDevices;
    private NADeviceCache remoteDevices;


    // The peerCache maps device address -> PeerInfo
    private Map<String, PeerInfo> peerCache;

    public DeviceCaches(Context applicationContext) {
        super(applicationContext);
        DeviceCaches.setInstance(this);

        localDevices = new NADeviceCache("LOCAL");
        remoteDevices = new NADeviceCache("REMOTE");
    	// A plain HashMap, so every access must hold the map's own monitor, as getPeer and
    	// cachePeer do.
    	peerCache = new HashMap<String, PeerInfo>();
    	log.d("DeviceCaches Ready.");
        sLatch.countDown();
    }

    @Override
    protected void onDestroy(Context context) {
    	peerCache.clear();
        localDevices.clearDevices();
        remoteDevices.clearDevices();
        localDevices = null;
        remoteDevices = null;
        peerCache = null;
        instance = null;
    }

    public List<NADevice> getLocalDevices() {
        return localDevices.getDevices();
    }

    public Map<String, NADevice> getLocalDevicesByType(NADeviceType type) {
        return localDevices.getDevicesOfType(type);
    }

    /**
     * The device is already in the cache when its onDeviceAdded hook runs.
     */
    public void addLocalDevice(NADeviceImpl device) {
        localDevices.addDevice(device);
        device.onDeviceAdded();
    }

    /**
     * The device has already left the cache when its onDeviceRemoved hook runs.
     */
    public void removeLocalDevice(NADeviceImpl device) {
        localDevices.removeDevice(device);
        device.onDeviceRemoved();
    }

    public NADeviceImpl getLocalDevice(String id) {
        // Only addLocalDevice fills this cache and it accepts only NADeviceImpl, so the cast holds
        // for anything found; an unknown id yields whatever getDevice returns.
        return (NADeviceImpl) localDevices.getDevice(id);
    }

    public Map<String, NADevice> getRemoteDevicesByType(NADeviceType type) {
        return remoteDevices.getDevicesOfType(type);
    }

    public void addRemoteDevice(NADeviceImpl device) {
        remoteDevices.addDevice(device);
        device.onDeviceAdded();
    }

    public void removeRemoteDevice(NADeviceImpl device) {
        remoteDevices.removeDevice(device);
        device.onDeviceRemoved();
    }

    public NADeviceImpl getRemoteDevice(String id) {
        return (NADeviceImpl) remoteDevices.getDevice(id);
    }

    public List<NADevice> getRemoteDevices() {
        return remoteDevices.getDevices();
    }

    public void clearRemoteDevices() {
        // Hooks fire for every device while it is still cached; the cache is emptied only after
        // the loop.
        for (NADevice device : remoteDevices.getDevices()) {
            ((NADeviceImpl) device).onDeviceRemoved();
        }

        remoteDevices.clearDevices();
    }


    /**
     * Unknown addresses give null, and an expired entry is still returned, so callers check
     * isExpired themselves.
     */
    public PeerInfo getPeer(String address) {
        synchronized(peerCache) {
            return peerCache.get(address);
        }
    }

    /**
     * The same brivoVan flag as the cached entry only refreshes its timestamp and keeps the old
     * name, id, service id and RSSI; a change in the flag replaces the entry. The service argument is
     * never stored.
     */
    public void cachePeer(String address, String name, String id, String serviceId, int rssi, boolean brivoVan, BluetoothGattService service) {
        synchronized(peerCache) {
            log.d("caching introspected peer for " + address);
            PeerInfo info = peerCache.get(address);
            if (info == null) {
                peerCache.put(address, new PeerInfo(name, id, serviceId, rssi, brivoVan, null));
            } else if ((brivoVan && info.brivoVan) || (!info.brivoVan && !brivoVan)) {
                info.lastSeenTime = System.currentTimeMillis();
            } else {
                peerCache.put(address, new PeerInfo(name, id, serviceId, rssi, brivoVan, null));
            }
        }
    }

    public static boolean isExpired(PeerInfo info) {
        // Example: lastSeenTime 10,000 and now 190,000 give a difference of 180,000, which is not
        // below the timeout, so the entry is expired at exactly three minutes.
        return (System.currentTimeMillis() - info.lastSeenTime) >= cacheTimeoutMillis;
    }
}
