/*
 * Keeps the area server informed of nearby devices and mirrors the server's view of remote devices
 * into the device caches. The constructor reads the remote-scan preference and registers pubnub
 * and preference listeners. The first startScan submits a one-time client registration; when it
 * succeeds, it subscribes pubnub with the two values the server returns and calls startScan again.
 * That second call starts repeating snapshot posts of local devices and wifi info. Pubnub messages
 * then add or remove remote devices, or rebuild the remote cache on a resend-all. Losing server
 * connectivity arms a 60-second timeout that drops in-range remote devices and forces the next
 * snapshot to be full.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud (area server) scanner and area-server client. Periodically will post a
 * snapshot of the devices present to the area server. Will receive a message
 * back on a pubnub channel when there are changes
 */
class AreaScanner extends BaseScanner {

	/**
	 * Set by the constructor and cleared by onDestroy, so getInstance returns null before
	 * construction and after destroy.
	 */
	private static AreaScanner instance = null;

	private static final Logger logger = new Logger(AreaScanner.class);

	/**
	 * Period of the repeating snapshot task; together with fullScanThresholdMillis it decides how
	 * many partial snapshots fall between full ones.
	 */
	private static final long scanIntervalMillis = TimeUnit.SECONDS.toMillis(30);

	/**
	 * Will send a full snapshot to the area server at this interval
	 */
	private static final long fullScanThresholdMillis = TimeUnit.SECONDS.toMillis(150);

	/**
	 * Area server client
	 */
	private final ApiClient areaClient;

	/**
	 * Indicates whether {@link #prepareScan()} was called
	 */
	private boolean started = false;

	/**
	 * Initialized from preferences and changes when preferences change
	 */
	private boolean remoteScanEnabled = false;

	/**
	 * Indicates that the scan tasks are running
	 */
	private boolean scanRunning = false;

	/**
	 * Becomes true only when the server reply carries both values of the pair; until then
	 * startScan never schedules snapshots.
	 */
	private boolean clientRegistered = false;
	/**
	 * Set by the first startScan so registration is submitted once. Later startScan calls made
	 * before registration succeeds do nothing; retries come from the runnable rescheduling itself.
	 */
	private boolean clientRegistrationQueued = false;

	/**
	 * Run this if we lose our connection to the server and don't get it back
	 * again within a certain timeframe
	 */
	private AsyncExecutor.SafeRunnable connectivityRunnable = new AsyncExecutor.SafeRunnable() {

		@Override
		protected void runMe() {
			logger.w("Checking connectivity!");
			// Runs once, connectivityTimeoutMillis after onConnectivityLost. If a connected
			// network exists again, only the pubnub connection is reopened and the remote devices
			// are kept.
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
					NAPubnubHandler.getInstance().reconnect();
					connectivityLost = false;
					return;
				}
			}
			// still offline: time out every remote device that is in range
			DeviceCaches deviceCaches = DeviceCaches.getInstance();
			List<NADevice> devices = DeviceCaches.getInstance().getRemoteDevices();
			for (int i = 0, size = devices.size(); i < size; i++) {
				NADeviceImpl remoteDeviceImpl = (NADeviceImpl) devices.get(i);
				if (remoteDeviceImpl.getStatus() == NADeviceStatus.IN_RANGE) {
					logger.d("Lost remote device ", remoteDeviceImpl.getName(), " " + remoteDeviceImpl.getId());
					remoteDeviceImpl.setOutOfRange();
					deviceCaches.removeRemoteDevice(remoteDeviceImpl);
				}
			}
			// Makes the next snapshot run post a full snapshot and reset the cycle count.
			fullScanNeeded = true;
			connectivityLost = false;
		}
	};

	/**
	 * Guards onConnectivityLost so only one timeout is pending; cleared by the timeout itself or
	 * by onConnectivityRegained.
	 */
	private boolean connectivityLost = false;

	private static final long connectivityTimeoutMillis = TimeUnit.SECONDS.toMillis(60);

	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			// Other preference keys are ignored. Turning the key on goes through startScan, so
			// snapshots still wait for client registration.
			if (NAProximityPreferences.REMOTE_SCAN.equals(key)) {
				remoteScanEnabled = NAProximityPreferences.get().shouldRemoteScan();
				logger.d(NAProximityPreferences.REMOTE_SCAN, " changed to ", remoteScanEnabled);
				if (remoteScanEnabled) {
					startScan();
				} else {
					stopScan();
				}
			}
		}
	};

	/**
	 * Left empty, so isScanPersistentlyNeeded in the base class returns false for this scanner.
	 */
	private static final Set<NAScanType> scanTypes = EnumSet.noneOf(NAScanType.class);

	/**
	 * Counts partial snapshot runs since the last full one; read and bumped only in
	 * snapshotRunnable.
	 */
	private AtomicInteger scanCycleCount = new AtomicInteger(0);

	/**
	 * Starts true so the first snapshot after startScan is a full one.
	 */
	private boolean fullScanNeeded = true;

	/**
	 * Reports client to area server. Reschedules on failure.
	 */
	private AsyncExecutor.SafeRunnable clientRegistrationRunnable = new AsyncExecutor.SafeRunnable() {

		@Override
		public void runMe() {
			try {
				logger.d("mRegisterClientRunnable running: clientRegistered=", "" + clientRegistered);
				if (!clientRegistered) {
					JSONObject report = new JSONObject();
					JSONObject client = new JSONObject();
					String id = BrivoVanIdProvider.getInstance().getOrCreateBrivoVanId();
					client.put("deviceId", id);
					client.put("appId", NAProximityPreferences.get().getAppKey());
					client.put("platform", "android");

					String deviceType = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
					client.put("deviceType", deviceType);
					client.put("osVersion", Integer.toString(android.os.Build.VERSION.SDK_INT));
					client.put("sdkVersion", NAPlatform.getVersion());
					String adapterName = BluetoothScanner.getInstance().getAdapterName();
					client.put("name", TextUtils.isEmpty(adapterName) ? "Not Available" : adapterName);
					String adapterAddress = BluetoothScanner.getInstance().getAdapterAddress();
					// With no adapter address, the id is built from an empty string rather than
					// null.
					client.put("bluetoothId", DeviceIdFactory.toDeviceId(NADeviceType.BLUETOOTH, adapterAddress == null ? "" : adapterAddress));
					report.put("client", client);
					// Registration counts as done only when both halves of the pair are non-null;
					// anything else is logged and retried.
					Pair<String, String> response = areaClient.reportClient(report);
					if (response != null && response.first != null && response.second != null) {
						logger.d("successfully registered Area Client!");
						NAPubnubHandler.getInstance().subscribe(response.first, response.second);
						clientRegistered = true;
						// Cancels any retry still pending from an earlier failed attempt.
						AsyncExecutor.getInstance().unschedule(this);
						// Now that clientRegistered is true, this call takes the branch that
						// schedules snapshots, if remote scan is enabled.
						startScan();
					} else {
						logger.w("Area Client Reg error: ", response == null ? "" : response.toString());
					}
				}
			} catch (JSONException | IOException e) {
				logger.e("Error while registering client, will re-try", e);
			} finally {
				if (!clientRegistered) {
					// Runs for both error replies and exceptions, so registration is retried every
					// 15 seconds until it succeeds or onDestroy unschedules it.
					AsyncExecutor.getInstance().schedule(clientRegistrationRunnable, 15, TimeUnit.SECONDS, true);
				}
			}
		}

	};

	/**
	 * Posts a snapshot of current devices to area server. Unschedules itself
	 * when remote scanning is disabled.
	 */
	private AsyncExecutor.SafeRunnable snapshotRunnable = new AsyncExecutor.SafeRunnable() {

		@Override
		public void runMe() {
			logger.d("Creating snapshot for Proximity Server");
			try {
				// Worked example with 30000 ms runs: after a full run resets the count, later runs
				// read 0, 1, 2, 3, 4 and post partial snapshots. The run reading 5 gives 5 × 30000
				// = 150000, which reaches the threshold, so that run is full, 180 seconds after
				// the last full one.
				if (fullScanNeeded) {
					scanCycleCount.set(0);
				} else if (fullScanThresholdMillis <= scanCycleCount.getAndIncrement() * scanIntervalMillis) {
					// check if it's time to full scan again
					fullScanNeeded = true;
					scanCycleCount.set(0);
				}
				// The pubnub connection is reopened before every post.
				NAPubnubHandler.getInstance().reconnect();
				boolean success = areaClient.postScan(DeviceCaches.getInstance().getLocalDevices(),
				                                      WifiScanner.getInstance().getWifiInfo(),
				                                      fullScanNeeded);
				if (fullScanNeeded) {
					// A failed full post keeps the flag, so the next run retries a full snapshot.
					// An exception skips this line and leaves the flag as it was.
					fullScanNeeded = !success;
				}
			} catch (JSONException | IOException e) {
				logger.e("mFullScanRunnable", e.toString());
			}
			// Also stops the repeat if remote scanning was switched off between runs.
			if (!remoteScanEnabled) {
				AsyncExecutor.getInstance().unschedule(this);
			}
		}

	};

	private NAPubnubHandler.NAPubnubListener pubnubListener = new NAPubnubHandler.NAPubnubListener() {

		@Override
		public void onPubnubMessageReceived(List<DeviceRecord> devicesPresent, List<String> devicesAbsent) {
			DeviceCaches deviceCaches = DeviceCaches.getInstance();
			if (devicesPresent != null) {
				logger.d("Received ", devicesPresent.size(), " proximity devices from area server");
				// Read fresh from preferences; this local shadows the field of the same name.
				boolean remoteScanEnabled = NAProximityPreferences.get().shouldRemoteScan();
				for (int i = 0, size = devicesPresent.size(); i < size; i++) {
					DeviceRecord record = devicesPresent.get(i);
					String id = record.getIdentifier();
					if (id != null) {
						// Both caches hold ids lower-cased after the two-character prefix, as
						// getOrBuildRemote and local discovery make them.
						id = NADeviceImpl.toRemoteDeviceId(id);
						// An id already present in the local cache is skipped, so a device seen
						// both locally and through the server is not also cached as remote.
						NADeviceImpl local = deviceCaches.getLocalDevice(id);
						if (local == null) {
							NADeviceImpl remoteDeviceImpl = deviceCaches.getRemoteDevice(id);
							if (remoteDeviceImpl == null) {
								remoteDeviceImpl = NADeviceImpl.getOrBuildRemote(record);
							}
							logger.d("Discovered remote device ", remoteDeviceImpl.getName(), " " + remoteDeviceImpl.getAddress());
							addDiscoveredDevice(record, remoteScanEnabled);
						} else {
							logger.d("Remote device matches local: ", local.getName());
						}
					}
				}
			}
			if (devicesAbsent != null && !devicesAbsent.isEmpty()) {
				logger.d("Lost ", devicesAbsent.size(), " proximity devices from area server");
				for (int i = 0, size = devicesAbsent.size(); i < size; i++) {
					// Absent ids are normalized the same way as present ones; ids not in the
					// remote cache are ignored.
					NADeviceImpl absentDeviceImpl = deviceCaches.getRemoteDevice(NADeviceImpl.toRemoteDeviceId(devicesAbsent.get(i)));
					if (absentDeviceImpl != null) {
						logger.d("Lost remote device ", absentDeviceImpl.getName(), " " + absentDeviceImpl.getAddress());
						absentDeviceImpl.setOutOfRange();
						DeviceCaches.getInstance().removeRemoteDevice(absentDeviceImpl);
					}
				}

			}
		}

		@Override
		public void onResendAllReceived(Map<String, DeviceRecord> activeDevices) {
			// A null map changes nothing. An empty map marks every cached remote device out of
			// range and leaves the cache empty.
			if (activeDevices != null) {
				boolean remoteScanEnabled = NAProximityPreferences.get().shouldRemoteScan();
				logger.d("Received ", activeDevices.size(), " proximity devices from area server - RESENDALL");
				List<NADevice> devices = DeviceCaches.getInstance().getRemoteDevices();
				for (int i = 0, size = devices.size(); i < size; i++) {
					NADeviceImpl entry = (NADeviceImpl) devices.get(i);
					// Devices the server no longer lists go out of range before the cache is
					// cleared and rebuilt from the full list. The list is keyed by the server's
					// identifier, which a remote device keeps as its address.
					if (!activeDevices.containsKey(entry.getAddress())) {
						logger.d("Lost remote device ", entry.getName(), " " + entry.getAddress());
						entry.setOutOfRange();
					}
				}
				DeviceCaches.getInstance().clearRemoteDevices();
				// Each listed record is rebuilt through addDiscoveredDevice, which also applies
				// the current remote-scan preference.
				for (DeviceRecord record : activeDevices.values()) {
					addDiscoveredDevice(record, remoteScanEnabled);
				}
			}
		}

	};

	public static AreaScanner getInstance() {
		return AreaScanner.instance;
	}

	public static void setInstance(AreaScanner instance) {
		AreaScanner.instance = instance;
	}

	public AreaScanner(Context context) {
		// True stops the base constructor from counting down the latch; this constructor does it
		// at the end instead.
		super(context, true);

		// now we can set static
		instance = this;

		areaClient = ApiClient.getInstance();

		// set up all fields
		NAProximityPreferences preferences = NAProximityPreferences.get();

		remoteScanEnabled = preferences.shouldRemoteScan();

		NAPubnubHandler.getInstance().addListener(pubnubListener);
		preferences.registerChangeListener(preferenceListener);

		logger.d(NAProximityPreferences.REMOTE_SCAN, " found = ", remoteScanEnabled);
		if (remoteScanEnabled) {
			startScan();
		}

		// Counted down only after the listeners are registered and any initial startScan has run.
		sLatch.countDown();
	}

	/**
	 * Repeated calls while a timeout is already pending are ignored.
	 */
	public void onConnectivityLost() {
		if (!connectivityLost) {
			logger.d("AreaScanner - Lost connectivity with server - waiting 60 seconds to time out remote devices");
			AsyncExecutor.getInstance().schedule(connectivityRunnable, connectivityTimeoutMillis, TimeUnit.MILLISECONDS, true);
			connectivityLost = true;
		}
	}

	/**
	 * With a timeout pending, this only cancels it and reconnects pubnub. Otherwise it runs
	 * startScan, which may submit registration or reschedule snapshots.
	 */
	public void onConnectivityRegained() {
		if (connectivityLost) {
			AsyncExecutor.getInstance().unschedule(connectivityRunnable);
			logger.d("AreaScanner - regained connectivity");
			connectivityLost = false;
			NAPubnubHandler.getInstance().reconnect();
		} else {
			startScan();
		}
	}

	
	/**
	 * A record is turned into a remote device either way; the fixed signal strength of -100 is set
	 * only when remote scanning is enabled.
	 */
	private static void addDiscoveredDevice(DeviceRecord deviceRecord, boolean remoteScanEnabled) {
		NADeviceImpl remoteDeviceImpl = NADeviceImpl.getOrBuildRemote(deviceRecord);
		if (remoteScanEnabled) {
			remoteDeviceImpl.setSignalStrength(-100);
			logger.d("Discovered remote device ", remoteDeviceImpl.getName(), " " + remoteDeviceImpl.getAddress());
		} else {
			logger.d("Discovered remote device, but not notifying: ", remoteDeviceImpl.getName(), " " + remoteDeviceImpl.getAddress());
		}
	}

	@Override
	public void prepareScan() {
		if (!started) {
			started = true;
		}
	}

	@Override
	protected boolean isScanEnabled() {
		return remoteScanEnabled;
	}

	/**
	 * The first call only submits registration. The call after registration succeeds, with remote
	 * scan on, reconnects pubnub and restarts snapshots with a full scan.
	 */
	public void startScan() {
		logger.d("startScan: clientRunnableSet=", clientRegistrationQueued, " clientRegistered=", clientRegistered, " remoteEnabled=", remoteScanEnabled, " isRunning=", scanRunning);
		if (!clientRegistrationQueued) {
			logger.i("Client not registered");
			AsyncExecutor.getInstance().submit(clientRegistrationRunnable);
			clientRegistrationQueued = true;
		} else if (clientRegistered && remoteScanEnabled) {
			NAPubnubHandler.getInstance().reconnect();
			if (scanRunning) {
				fullScanNeeded = true;
				scheduleSnapshots();
			} else {
				fullScanNeeded = true;
				scheduleSnapshots();
				scanRunning = true;
				// On the first start, remote devices not in range get the fixed -100 signal
				// strength.
				List<NADevice> deviceImpls = DeviceCaches.getInstance().getRemoteDevices();
				for (int i = 0, size = deviceImpls.size(); i < size; i++) {
					NADevice device = deviceImpls.get(i);
					if (device.getStatus() != NADeviceStatus.IN_RANGE) {
						((NADeviceImpl) device).setSignalStrength(-100);
					}
				}
			}
		}
	}

	public void stopScan() {
		if (scanRunning) {
			AsyncExecutor.getInstance().unschedule(snapshotRunnable);
			// Cleared so the next scheduleSnapshots does not unschedule a task that is already
			// gone.
			fullScanScheduled = false;
			scanRunning = false;
			// Every remote device still in range is marked out of range; the cache keeps the
			// entries.
			List<NADevice> deviceImpls = DeviceCaches.getInstance().getRemoteDevices();
			for (int i = 0, size = deviceImpls.size(); i < size; i++) {
				NADevice device = deviceImpls.get(i);
				if (device.getStatus() == NADeviceStatus.IN_RANGE) {
					((NADeviceImpl) device).setOutOfRange();
				}
			}
		}
	}

	/**
	 * The pubnub listener goes with NAPubnubHandler's own destroy, which clears its listeners.
	 */
	@Override
	public void onDestroy(final Context context) {
		NAProximityPreferences.get().unregisterChangeListener(preferenceListener);
		// All three runnables are cancelled so none of them runs after the instance is nulled.
		AsyncExecutor.getInstance().unschedule(clientRegistrationRunnable);
		AsyncExecutor.getInstance().unschedule(snapshotRunnable);
		AsyncExecutor.getInstance().unschedule(connectivityRunnable);
		instance = null;
	}

	@Override
	protected Set<NAScanType> getScanTypes() {
		return scanTypes;
	}

	private boolean fullScanScheduled = false;

	/**
	 * Any earlier repeat is cancelled first, so repeated startScan calls leave one snapshot task,
	 * not several.
	 */
	private void scheduleSnapshots() {
		if (fullScanScheduled) {
			AsyncExecutor.getInstance().unschedule(snapshotRunnable);
		}
		// Zero initial delay means the first snapshot, full since callers set fullScanNeeded, is
		// posted right away.
		AsyncExecutor.getInstance().scheduleRepeating(snapshotRunnable, 0, scanIntervalMillis, true);
		fullScanScheduled = true;
	}
}
