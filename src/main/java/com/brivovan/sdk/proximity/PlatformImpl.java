/*
 * Public NAPlatform implementation, kept as a single instance per process. initialize builds it
 * once, and the constructor builds all components, blocks until their setup finishes, and then
 * stores the app settings and registration listeners. Most methods pass straight through to
 * NotificationDispatcher, NAProximityPreferences, DeviceCaches or a scanner singleton. Enabling or
 * disabling a scan type goes through setScanTypeEnabled, which updates the cached devices of that
 * type before saving the flag.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class PlatformImpl extends NAPlatform {

	/**
	 * Log output is tagged with NAPlatform, not this class.
	 */
	private static final Logger LOG = new Logger(NAPlatform.class);

	private static PlatformImpl instance = null;
	private final Context context;

	/**
	 * Throws both before initialization and when context is null; otherwise the context is
	 * ignored.
	 */
	public static synchronized NAPlatform getInstance(Context context) {
		if (instance == null || context == null) {
			throw new IllegalStateException("NAProximityPlatform not initialized");
		}
		return instance;
	}

	/**
	 * Calls after the first are ignored apart from a warning, so their key, prefix, types and
	 * listener are dropped.
	 */
	public static synchronized void initialize(Context context, String appKey, String pkgPrefix, List<NAScanType> defaultEnabledTypes,
	                                           NARegistrationListener listener) {
		if (instance == null) {
			instance = new PlatformImpl(context, appKey, pkgPrefix, listener, defaultEnabledTypes);
		} else {
			LOG.w("BrivoVan Platform already initialized.");
		}
	}

	/**
	 * Destroys every component, then clears the instance so that initialize can build a new one.
	 */
	public static synchronized void shutdown(Context context) {
		instance.tearDown();
		instance = null;
	}

	public static synchronized boolean isUninitialized(Context context) {
		return instance == null;
	}

	/**
	 * Blocks the calling thread until the component latch reaches zero, so the logged time
	 * includes that asynchronous setup.
	 */
	public PlatformImpl(Context context, String appKey, String packagePrefix, NARegistrationListener listener, final List<NAScanType> defaultEnabledTypes) {
		final long startTime = System.currentTimeMillis();
		LOG.d("Initializing BrivoVan Proximity Platform.");
		this.context = context.getApplicationContext();
		initComponents();
		configure(appKey, packagePrefix, listener, defaultEnabledTypes);
		LOG.i("BrivoVan Proximity Platform Initialized in: ", System.currentTimeMillis() - startTime, "ms");
	}

	/**
	 * An interrupt during the wait becomes a RuntimeException, so construction fails and instance
	 * stays null.
	 */
	private void initComponents() {
		PlatformComponent.init(context);

		LOG.d("Waiting for component construction to finish.");
		try {
			PlatformComponent.waitForFinish();
		} catch (InterruptedException e) {
			LOG.e("Interrupted while initializing: ", e);
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * The key, prefix and default types are stored before AppCheck starts.
	 */
	private void configure(String appKey, String packagePrefix, NARegistrationListener listener, final List<NAScanType> defaultEnabledTypes) {
		NAProximityPreferences.get().setAppKey(appKey);
		NAProximityPreferences.get().setPackageName(packagePrefix);
		NAProximityPreferences.get().setDefaultEnabledTypes(defaultEnabledTypes);
		AppCheck.getInstance().start();

		// When registration is disabled, every scan type is turned off; when it is enabled, only
		// the default types are turned back on.
		NotificationDispatcher.getInstance().addRegistrationListener(new NARegistrationListener() {
			@Override
			public void onDisabled() {
				setAllScansEnabled(false);
			}

			@Override
			public void onEnabled() {
				for (NAScanType type : defaultEnabledTypes) {
					setScanTypeEnabled(type, true);
				}
			}
		});
		// The caller's listener is added after the internal one.
		NotificationDispatcher.getInstance().addRegistrationListener(listener);
	}

	@Override
	public String getBrivoVanId() {
		return BrivoVanIdProvider.getInstance().getOrCreateBrivoVanId();
	}

	@Override
	public String getAppId() {
		return NAProximityPreferences.get().getAppKey();
	}

	@Override
	public void registerDeviceStatusListener(NADeviceStatusListener listener) {
		NotificationDispatcher.getInstance().addDeviceStatusListener(listener);
	}

	@Override
	public void unregisterDeviceStatusListener(NADeviceStatusListener listener) {
		NotificationDispatcher.getInstance().removeDeviceStatusListener(listener);
	}


	@Override
	public void registerScanListener(ScanListener listener) {
		NotificationDispatcher.getInstance().addScanListener(listener);
	}


	@Override
	public void unregisterScanListener(ScanListener listener) {
		NotificationDispatcher.getInstance().removeScanListener(listener);
	}


	@Override
	public void setScanTypeAsPersistent(NAScanType... scanTypes) {
		NAProximityPreferences.get().setScantypesAsPersistent(scanTypes);
	}

	@Override
	public Set<NAScanType> getPersistentScanTypes() {
		return NAProximityPreferences.get().getPersistentScantypes();
	}

	@Override
	public void registerDeviceObserver(DataSetObserver observer) {
		NotificationDispatcher.getInstance().addDataSetObserver(observer);
	}

	@Override
	public void unregisterDeviceObserver(DataSetObserver observer) {
		NotificationDispatcher.getInstance().removeDataSetObserver(observer);
	}

	@Override
	public void registerMessageListener(NAMessageListener listener) {
		NotificationDispatcher.getInstance().addMessageListener(listener);
	}

	@Override
	public void unregisterMessageListener(NAMessageListener listener) {
		NotificationDispatcher.getInstance().removeMessageListener(listener);
	}

	/**
	 * Classic Bluetooth asks ClassicBluetoothScanner, the LE-based types ask BluetoothScanner,
	 * WIFI asks WifiScanner, and any other type returns false.
	 */
	@Override
	public boolean hasHardware(NADeviceType deviceType) {
		switch (deviceType) {
			case BLUETOOTH:
				return ClassicBluetoothScanner.getInstance().isAdapterAvailable();
			case IBEACON:
			case WEARABLE:
			case BRIVOVAN:
				return BluetoothScanner.getInstance().isAdapterAvailable();
			case WIFI:
				return WifiScanner.getInstance().hasWifiManager();
			default:
				return false;
		}
	}

	@Override
	public boolean isEnabled(NAScanType scanType) {
		return NAProximityPreferences.get().isEnabled(scanType);
	}

	/**
	 * Reports the stored enabled flag for the device type's scan type, not whether a radio is
	 * scanning at that moment.
	 */
	@Override
	public boolean isScanning(NADeviceType deviceType) {
		return this.isEnabled(deviceType.getScanType());
	}

	@Override
	public void startScanWithScanTypes(NAScanType... scanTypes) {
		for (NAScanType type : scanTypes) {
			setScanTypeEnabled(type, true);
		}
	}

	/**
	 * Besides disabling the types, removes them from the stored persistent set and from the cached
	 * scan set, then saves both sets again.
	 */
	@Override
	public void stopScanWithScanTypes(NAScanType... scanTypes) {
		for (NAScanType type : scanTypes) {
			setScanTypeEnabled(type, false);
		}

		NAProximityPreferences prefs = NAProximityPreferences.get();
		Set<NAScanType> scans = prefs.getPersistentScantypes();
		for(NAScanType type : scanTypes) {
			scans.remove(type);
		}
		NAScanType[] persistentScans = scans.toArray(new NAScanType[scans.size()]);
		prefs.setScantypesAsPersistent(persistentScans);

		scans = prefs.getCachedScans();
		for(NAScanType type : scanTypes) {
			scans.remove(type);
		}
		prefs.cacheDisabledScans(scans);
	}

	@Override
	public void startScan() {
		setAllScansEnabled(true);
	}

	@Override
	public void stopScan() {
		setAllScansEnabled(false);
	}

	@Override
	public void startRemoteScan() {
		NAProximityPreferences.get().setRemoteScan(true);
		AreaScanner.getInstance().startScan();
		LOG.d("Starting remote scanning");
	}

	@Override
	public void stopRemoteScan() {
		NAProximityPreferences.get().setRemoteScan(false);
		AreaScanner.getInstance().stopScan();
		LOG.d("Stopping remote scanning");
	}

	@Override
	public void enablePrivateAnnounce(boolean enabled) {
		NAProximityPreferences.get().setPrivateAdvertise(enabled);
	}

	/**
	 * Seconds are stored as milliseconds, e.g. 30 becomes 30000.
	 */
	@Override
	public void setScanInterval(int seconds) {
		NAProximityPreferences.get().setScanInterval(seconds * 1000);
	}

	@Override
	public int getScanInterval() {
		// The cast applies to the stored value before the division, e.g. 30000 ms returns 30, and
		// 1500 ms returns 1.
		return (int) NAProximityPreferences.get().getScanInterval() / 1000;
	}

	/**
	 * Sets the BTLE scan time in milliseconds; ClassicBluetoothScanner.startScan also uses it as
	 * its delay while LE scanning runs.
	 */
	@Override
	public void setScanTime(long lengthMs) {
		NAProximityPreferences.get().setBtleScanTime(lengthMs);
	}

	@Override
	public long getScanTime() {
		return NAProximityPreferences.get().getBtleScanTime();
	}

	/**
	 * Local devices come first in the returned list, then remote ones.
	 */
	@Override
	public List<NADevice> getAllDevices() {
		List<NADevice> remoteDevices = DeviceCaches.getInstance().getRemoteDevices();
		List<NADevice> localDevices = DeviceCaches.getInstance().getLocalDevices();

		List<NADevice> allDevices = new ArrayList<>(localDevices.size() + remoteDevices.size());
		allDevices.addAll(localDevices);
		allDevices.addAll(remoteDevices);

		return allDevices;
	}

	@Override
	public List<NADevice> getAllDevicesByType(NADeviceType type) {
		List<NADevice> devices = new ArrayList<>(DeviceCaches.getInstance().getLocalDevicesByType(type).values());
		devices.addAll(DeviceCaches.getInstance().getRemoteDevicesByType(type).values());
		return devices;
	}

	/**
	 * The local cache is checked first, and the remote cache only when the ID is not found
	 * locally.
	 */
	@Override
	public NADevice getDevice(String deviceId) {
		NADevice device;

		device = DeviceCaches.getInstance().getLocalDevice(deviceId);
		if (device == null) {
			device = DeviceCaches.getInstance().getRemoteDevice(deviceId);
		}

		return device;
	}

	@Override
	public boolean sendMessage(NAMessage message) {
		// Only NAMessageImpl instances can be queued; any other NAMessage throws
		// ClassCastException.
		return MessageQueue.getInstance().enqueueMessage((NAMessageImpl) message);
	}

	@Override
	public void setDebugLogging(boolean enabled) {
		Logger.setDebugLogging(enabled);
	}

	@Override
	public void setInfo(byte[] info) {
		NAProximityPreferences.get().setInfo(info);
	}

	@Override
	public byte[] getInfo() {
		return NAProximityPreferences.get().getInfo();
	}

	@Override
	public String getFriendlyName() {
		return NAProximityPreferences.get().getFriendlyName();
	}

	@Override
	public void setFriendlyName(String name) {
		NAProximityPreferences.get().setFriendlyName(name);
	}

	/**
	 * Enabling sets each cached device of the type to its own current signal strength again;
	 * disabling marks each one out of range, and only then is the flag saved.
	 */
	private void setScanTypeEnabled(NAScanType type, boolean enabled) {
		for (NADevice device : getAllDevicesByType(type.getDeviceType())) {
			if (enabled) {
				((NADeviceImpl) device).setSignalStrength(device.getSignalStrength());
			} else {
				((NADeviceImpl) device).setOutOfRange();
			}
		}

		NAProximityPreferences.get().setEnabled(type, enabled);
	}

	private void setAllScansEnabled(boolean enabled) {
		// Covers every NAScanType constant, including types that have no hardware.
		for (NAScanType type : NAScanType.values()) {
			setScanTypeEnabled(type, enabled);
		}
	}

	private void tearDown() {
		// Also sets instance to null, the same as shutdown.
		PlatformComponent.destroy(context);
		instance = null;
	}
}
