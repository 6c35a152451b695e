/*
 * Runs bluetooth LE scans and GATT introspection of discovered devices. The adapter is fetched on
 * the executor, and the latch is counted down only once it is set. startScan starts an LE scan
 * that a scheduled task stops after the configured scan time. Scan results go to DeviceManager and
 * LeDeviceMonitor. Repeated start failures, or a powered-off radio that persistent scan types
 * need, lead to powerCycleAdapter. Sessions queued by address run one pass at a time on the
 * executor, and run() resubmits itself while any session is still queued.
 */
package com.brivovan.sdk.proximity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Enumerates bluetooth devices and introspects devices that can provide
 * background data.
 */
class BluetoothScanner extends BaseScanner implements ScanManager.ScanBinder, Runnable {

	/**
	 * Set by the constructor and nulled by onDestroy; callers of getInstance may see null.
	 */
	private static BluetoothScanner instance;
	private static final Logger logger = new Logger(BluetoothScanner.class);

	/**
	 * Map of devices that have been discovered but not introspected.
	 */
	Map<String, GattSession> introspections;

	/**
	 * Bluetooth adapter
	 */
	private BluetoothAdapter adapter;

	/**
	 * Scan Types associated with LE
	 */
	private static final Set<NAScanType> bleScanTypes = EnumSet.of(NAScanType.BRIVOVAN,
	                                                               NAScanType.WEARABLE,
	                                                               NAScanType.IBEACON);

	/**
	 * Keep track of bluetooth scan state
	 */
	private boolean leScanning = false;

	/**
	 * Keeps track of failed LE scan starts.
	 * Issue power cycling the Bluetooth device if needed
	 */
	private AtomicInteger failedStartCount = new AtomicInteger(0);

	/**
	 * Prevent parallel introspection
	 */
	private AtomicBoolean introspectionRunning = new AtomicBoolean(false);
	/**
	 * Set when work is queued and cleared when a pass starts. A submission that finds no pending
	 * work, or a pass already running, returns without doing anything.
	 */
	private AtomicBoolean introspectionPending = new AtomicBoolean(false);

	/**
	 * Keeps track whether adapter is power cycling.
	 */
	private boolean powerCycling = false;

	public static void setInstance(BluetoothScanner instance) {
		BluetoothScanner.instance = instance;
	}

	public static BluetoothScanner getInstance() {
		return instance;
	}

	public BluetoothScanner(final Context context) {
		// True keeps the base constructor from counting down the latch, so it drops only after the
		// adapter lookup below.
		super(context, true);
		instance = this;
		introspections = new LinkedHashMap<String, GattSession>();

		AsyncExecutor.getInstance().submit(new Runnable() {

			@Override
			public void run() {
				// API 18 and later read the adapter from BluetoothManager; older releases use the
				// default adapter.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
				} else {
					adapter = BluetoothAdapter.getDefaultAdapter();
				}
				logger.d("NABluetoothAdapter Ready.");
				// Waiters on the latch can rely on adapter having been assigned, though it may
				// still be null if the device has no bluetooth.
				sLatch.countDown();
			}
		});

	}

	@Override
	public void onDestroy(Context context) {
		// Only the pending queue and the static instance are reset; a scan in progress is not
		// stopped here.
		introspections.clear();
		instance = null;
	}

	/**
	 * Adds the device to the introspection queue
	 */
	public void queueIntrospection(String name, String address, int rssi) {
		// Keyed by address, so a device already queued is not queued again, even with a new name
		// or rssi.
		if (!introspections.containsKey(address)) {
			logger.d("Queuing introspection: ", address);
			GattSession introspection = new GattSession(mContext, name, address, rssi);
			introspections.put(address, introspection);
			introspectionPending.set(true);
			scheduleIntrospections();
		}
	}

	public String getAdapterName() {
		// Returns null when no adapter exists, as getAdapterAddress and getRemoteDevice do.
		return isAdapterAvailable() ? adapter.getName() : null;
	}

	public boolean isAdapterAvailable() {
		return adapter != null;
	}

	@Override
	protected boolean isScanEnabled() {
		NAProximityPreferences preferences = NAProximityPreferences.get();
		// Enabled when at least one of the three LE scan types is enabled in preferences.
		return preferences.isEnabled(NAScanType.IBEACON) || preferences.isEnabled(NAScanType.BRIVOVAN) || preferences.isEnabled(NAScanType.WEARABLE);
	}

	/**
	 * Starts a bluetooth LE scan that is stopped after the configured scan
	 * time. Power cycles the adapter after repeated failures to start.
	 */
	@Override
	public void startScan() {
		if (isScanEnabled()) {
			if (isBluetoothOn()) {
				// If a scan is already running, startLeScan is not called and the else branch
				// counts it as a failed start.
				if (!leScanning && adapter.startLeScan(leScanCallback)) {
					leScanning = true;
					AsyncExecutor.getInstance().schedule(new AsyncExecutor.SafeRunnable() {

						@Override
						public void runMe() {
							BluetoothScanner.this.stopLeScan();
							leScanning = false;
						}
					}, NAProximityPreferences.get().getBtleScanTime(), TimeUnit.MILLISECONDS, false);
					// Listeners hear of one start per LE scan type; the stop task sends the
					// matching finished notices.
					NotificationDispatcher.getInstance().notifyScanStarted(NAScanType.WEARABLE);
					NotificationDispatcher.getInstance().notifyScanStarted(NAScanType.IBEACON);
					NotificationDispatcher.getInstance().notifyScanStarted(NAScanType.BRIVOVAN);
				} else {
					logger.w("Unable to start LE Scan!" + (leScanning ? "already scanning" : "startLE scan = false"));

					// Worked example: the first failure makes the count 1 and only logs. The
					// second makes it 2, power cycles the adapter and resets the count to 0.
					if (failedStartCount.incrementAndGet() >= 2) {
						logger.w("Failed to start LE scan - power cycling adapter");
						powerCycleAdapter();
						failedStartCount.set(0);
					}
				}

			} else {
				// With the radio off, the adapter is cycled only when a persistent scan type of
				// this scanner needs it.
				if (super.isScanPersistentlyNeeded()) {
					powerCycleAdapter();
				} else {
					logger.w("cannot start BluetoothLE radio because scantype is not persistent");
				}
			}
		} else {
			logger.w("BLE scantypes disabled! Cannot start scan");
		}
	}

	public void stopLeScan() {
		if (adapter != null) {
			logger.d("Stopping LE Scan.");
			adapter.stopLeScan(leScanCallback);
			NotificationDispatcher.getInstance().notifyScanFinished(NAScanType.WEARABLE);
			NotificationDispatcher.getInstance().notifyScanFinished(NAScanType.IBEACON);
			NotificationDispatcher.getInstance().notifyScanFinished(NAScanType.BRIVOVAN);
		}
	}

	@Override
	public void prepareScan() {
	}

	/**
	 * Turns the adapter off and on again in the background, unless BLE scan
	 * types are disabled, the other bluetooth scanner is power cycling or a
	 * profile is connected.
	 */
	public void powerCycleAdapter() {
		// Runs on the executor because the two sleeps block for about six seconds.
		AsyncExecutor.getInstance().submit(new Runnable() {

			@Override
			public void run() {
				boolean profileConnected = ClassicBluetoothScanner.getInstance().hasConnectedProfile();
				logger.d("LE hardware enabled: ", isScanEnabled());
				logger.d("LE isNotPowerCycling: ", !ClassicBluetoothScanner.getInstance().isPowerCycling());
				logger.d("LE is BTS paired: ", profileConnected);
				// Skipped when BLE scan types are off, the classic scanner is already cycling or a
				// profile is connected.
				if (isScanEnabled() && !ClassicBluetoothScanner.getInstance().isPowerCycling() && !profileConnected) {
					logger.w("Power cycling bluetoothLE stack to try to bring it back to life.");
					// Stays true while the adapter is off and warming up, so isScanActive reports
					// this scanner as busy.
					powerCycling = true;
					adapter.disable();
					try {
						// An interrupted sleep is logged and the cycle carries on, so enable still
						// runs.
						Thread.sleep(3000);
					} catch (Exception e) {
						logger.d("Ignoring exception while waiting to turn bluetoothLE back on. ", e);
					}
					logger.w("Turning BluetoothLE back on.");
					adapter.enable();
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						logger.d("Ignoring exception while waiting to turn bluetoothLE back on. ", e);
					}
					powerCycling = false;
				}
			}
		});
	}

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// The raw result is handed over on the callback thread; only the LeDeviceMonitor
			// update is moved to the executor.
			DeviceManager.getInstance().onScanResult(device, rssi, scanRecord);
			AsyncExecutor.getInstance().submit(new Runnable() {

				@Override
				public void run() {
					LeDeviceMonitor.getInstance().onLeDeviceFound(device.getAddress());
				}
			});
		}
	};

	/**
	 * Only submits this runnable; whether a pass actually runs is decided by the flags in run().
	 */
	public synchronized void scheduleIntrospections() {
		AsyncExecutor.getInstance().submit(this);
	}

	/**
	 * Runs the pending introspections and reschedules itself while any of
	 * them remain queued.
	 */
	@Override
	public void run() {
		// A pass runs only when none is running and work is pending; a second submission during a
		// pass returns at once.
		if (!introspectionRunning.get() && introspectionPending.get()) {
			introspectionRunning.set(true);
			introspectionPending.set(false);
			logger.d("Starting introspections: ", introspections.size());

			// Iterates a copy because runIntrospection removes entries from the map while the pass
			// goes on.
			List<GattSession> introspectionlist = new ArrayList<GattSession>(introspections.values());

			for (int i = 0, size = introspectionlist.size(); i < size; i++) {
				GattSession introspection = introspectionlist.get(i);
				runIntrospection(introspection);
			}

			logger.d("Introspections finished: ", introspections.size());

			// Failed sessions with fewer than two failures stay queued, so the pass repeats until
			// every entry succeeds or is dropped. The running flag is cleared first, so the
			// resubmitted pass is not turned away.
			introspectionRunning.set(false);
			if (!introspections.isEmpty()) {
				// come back for more!
				introspectionPending.set(true);
				scheduleIntrospections();
			}
		}
	}

	/**
	 * Runs the introspection
	 */
	private void runIntrospection(GattSession introspection) {
		// The session is both lock and monitor: connect is called under it, and wait releases it
		// until the session signals.
		synchronized (introspection) {
			try {
				logger.d("Running introspection for " + introspection.getAddress());
				introspection.connect();
				// Loops because wait can return early; an interrupt is logged and waiting resumes,
				// so this blocks until the session finishes.
				while (!introspection.isFinished()) {
					try {
						logger.d("Waiting for introspection to finish.");
						introspection.wait();
					} catch (InterruptedException e) {
						logger.w("Interrupted waiting for introspection to finish.", e);
						e.printStackTrace();
					}
				}

				logger.d("Introspection finished for  " + introspection.getAddress());
				if (introspection.isFailed()) {
					logger.d("Introspection failed for device: " + introspection.getAddress());
					GattSession failedIntrospection = introspections.get(introspection.getAddress());
					// Once the count reaches 2 the entry is dropped; a lower count leaves it
					// queued for the next pass.
					if (failedIntrospection.incrementFailureCount() >= 2) {
						logger.w(introspection.getAddress(), " failed more than ", 2, " times. Aborting.");
						// if we have failed enough times, just remove it
						introspections.remove(introspection.getAddress());
					}
				} else {
					// otherwise, remove it successfully
					introspections.remove(introspection.getAddress());
					// Only a successful session reaches DeviceManager, after it has left the
					// queue.
					DeviceManager.getInstance().onDeviceSighting(introspection);
				}

			} catch (Exception e) {
				logger.e("Caught exception while introspecting: ", e);
				e.printStackTrace();
			}
		}
	}

	public String getAdapterAddress() {
		return isAdapterAvailable() ? adapter.getAddress() : null;
	}

	/**
	 * Returns null when there is no adapter, instead of calling into it.
	 */
	public BluetoothDevice getRemoteDevice(String address) {
		return isAdapterAvailable() ? adapter.getRemoteDevice(address) : null;
	}

	public boolean isPowerCycling() {
		return powerCycling;
	}

	public boolean isLeScanning() {
		return leScanning;
	}

	@Override
	protected Set<NAScanType> getScanTypes() {
		return bleScanTypes;
	}

	private boolean isBluetoothOn() {
		// STATE_ON and STATE_TURNING_ON both count as on; a null adapter counts as off.
		return adapter != null && adapter.getState() != BluetoothAdapter.STATE_OFF && adapter.getState() != BluetoothAdapter.STATE_TURNING_OFF;
	}

}
