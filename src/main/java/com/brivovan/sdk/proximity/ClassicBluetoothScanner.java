/*
 * Discovers classic Bluetooth devices by running adapter discovery on a schedule and turning the
 * adapter's broadcasts into reported devices. The constructor looks up the adapter on the looper
 * thread, asks for headset, A2DP and health profile proxies, and then counts down the shared
 * startup latch. prepareScan registers the broadcast receiver, and handleIntent sends found,
 * connected and disconnected devices to reportDevice. startScan waits, then starts a discovery
 * that a second timer cancels. If discovery cannot start, or keeps running, the adapter is
 * power-cycled and the profile proxies are reloaded. The adapter, the static proxy map and the
 * receiver and power-cycle flags are shared by all of these paths.
 */
package com.brivovan.sdk.proximity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
import static android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_STARTED;
import static android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED;
import static android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED;
import static android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED;
import static android.bluetooth.BluetoothDevice.ACTION_FOUND;

class ClassicBluetoothScanner extends BaseScanner implements ScanManager.ScanBinder {
	private static final Logger LOG = new Logger(ClassicBluetoothScanner.class);
	/**
	 * The single scan type that getScanTypes reports for this scanner.
	 */
	private static final Set<NAScanType> scanTypes = EnumSet.of(NAScanType.BLUETOOTH);
	/**
	 * prepareScan builds its IntentFilter from exactly these actions, so an action missing here
	 * never reaches handleIntent.
	 */
	private static final String[] filterActions = new String[]{ACTION_FOUND, ACTION_STATE_CHANGED, ACTION_ACL_CONNECTED, ACTION_ACL_DISCONNECTED, ACTION_DISCOVERY_STARTED, ACTION_DISCOVERY_FINISHED,
			BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED};
	/**
	 * Stays null until the constructor's looper task runs, and stays null on a device that has no
	 * Bluetooth adapter.
	 */
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Counts startScan runs that found discovery still running; the fifth such run (5 > 4)
	 * power-cycles the adapter and resets this to zero.
	 */
	private AtomicInteger discoveryRunCount = new AtomicInteger(0);
	/**
	 * Stops prepareScan from registering the receiver twice; stopListening clears it.
	 */
	private boolean receiverRegistered = false;
	/**
	 * True while powerCycleAdapter is between disable and re-enable; the STATE_OFF branch of
	 * handleIntent reads it.
	 */
	private boolean powerCycling = false;

	/**
	 * Every loop over proxies walks these constants, and they double as keys into profileProxies.
	 */
	public static final int[] PROFILES = {BluetoothProfile.HEADSET, BluetoothProfile.A2DP, BluetoothProfile.HEALTH};
	/**
	 * Static, so it is shared by every instance; profileListener fills and empties it as proxies
	 * connect and disconnect.
	 */
	private static final SparseArray<BluetoothProfile> profileProxies = new SparseArray<>(PROFILES.length);

	private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
			// Proxies arrive some time after getProfileProxy is called, so until then
			// hasConnectedProfile and collectConnectedDevices see fewer entries.
			profileProxies.append(profile, bluetoothProfile);
		}

		@Override
		public void onServiceDisconnected(int profile) {
			profileProxies.remove(profile);
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}
	};

	/**
	 * Set by PlatformComponent.init through setInstance, and cleared in onDestroy.
	 */
	private static ClassicBluetoothScanner sInstance;

	public ClassicBluetoothScanner(final Context context) {
		super(context, true);
		// Adapter lookup runs on the looper thread, so bluetoothAdapter is not set when the
		// constructor returns; waitForFinish relies on the countDown below.
		AsyncExecutor.getInstance().runOnLooper(new Runnable() {
			@Override
			public void run() {
				BluetoothAdapter adapter;
				// On API 18 and above the adapter comes from BluetoothManager; older releases use
				// the default adapter.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
					adapter = bluetoothManager.getAdapter();
				} else {
					adapter = BluetoothAdapter.getDefaultAdapter();
				}

				bluetoothAdapter = adapter;

				// A device without Bluetooth has no adapter, and so no profiles to ask for.
				if (bluetoothAdapter != null) {
					for (int profile : PROFILES) {
						bluetoothAdapter.getProfileProxy(mContext, profileListener, profile);
					}
				}

				// Counted down even when there is no adapter, so the startup wait is not left one
				// count short.
				sLatch.countDown();
			}
		});
	}

	public static ClassicBluetoothScanner getInstance() {
		return sInstance;
	}

	public static void setInstance(ClassicBluetoothScanner instance) {
		sInstance = instance;
	}

	@Override
	public void onDestroy(Context context) {
		// Closes each profile proxy before unregistering the receiver; this is skipped when no
		// adapter was found.
		if (bluetoothAdapter != null) {
			for (int profile : PROFILES) {
				bluetoothAdapter.closeProfileProxy(profile, profileProxies.get(profile));
			}
		}
		stopListening();

		sInstance = null;
	}

	/**
	 * The name from the intent wins; when it is null, the device's own name is used, and the
	 * device ID is built from the hardware address.
	 */
	private static void reportDevice(String name, BluetoothDevice device, int signalStrength) {
		// Devices that report LE-only type are dropped here, while classic and dual-mode devices
		// go on to createDevice.
		if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
			return;
		}

		LOG.i("Found Bluetooth Device: ", device.getName(), " rssi: ", signalStrength);
		String deviceId = DeviceIdFactory.toDeviceId(NADeviceType.BLUETOOTH, device.getAddress());

		if (name == null) {
			name = device.getName();
		}
		createDevice(name, device.getAddress(), NADeviceType.BLUETOOTH, deviceId, signalStrength, null);
	}

	/**
	 * When the Bluetooth scan type is disabled in preferences, every broadcast is ignored,
	 * including adapter state changes.
	 */
	protected void handleIntent(Intent intent) {
		if (!isScanEnabled()) {
			return;
		}

		String action = intent.getAction();
		BluetoothDevice device;
		short signalStrength;
		String name;

		switch (action) {
			case ACTION_FOUND:
				device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// An ACTION_FOUND intent without an RSSI extra is reported at -128.
				signalStrength = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -128);

				name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
				reportDevice(name, device, signalStrength);

				break;
			case ACTION_STATE_CHANGED:
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						if (!powerCycling && !isScanEnabled()) {
							stopListening();
						}
						break;
					// prepareScan returns at once when the receiver is already registered.
					case BluetoothAdapter.STATE_ON:
						if (isScanEnabled()) {
							prepareScan();
						}
						break;
					default:
						break;
				}
				break;
			case ACTION_ACL_CONNECTED:
				BluetoothDevice paired = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Connection events usually carry no RSSI, so these devices default to -100.
				signalStrength = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -100);
				if (paired != null) {
					name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
					reportDevice(name, paired, signalStrength);
				}
				break;
			case ACTION_ACL_DISCONNECTED:
				paired = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				signalStrength = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -100);
				if (paired != null) {
					name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
					reportDevice(name, paired, signalStrength);
				}
				break;
			case ACTION_DISCOVERY_STARTED:
				LOG.i("Bluetooth Discovery Running");
				// When discovery starts, devices already connected through a loaded profile proxy
				// are reported at a fixed -100.
				Set<BluetoothDevice> devices = collectConnectedDevices();
				for (BluetoothDevice connectedDevice : devices) {
					reportDevice(connectedDevice.getName(), connectedDevice, -100);
				}
				break;
			case ACTION_DISCOVERY_FINISHED:
				LOG.i("Bluetooth Discovery Finished");
				NotificationDispatcher.getInstance().notifyScanFinished(NAScanType.BLUETOOTH);
				break;
			case BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED:
				Bundle extras = intent.getExtras();
				// Audio connected unregisters the receiver; any other audio state re-registers it
				// through prepareScan if scanning is enabled.
				state = extras.getInt(BluetoothHeadset.EXTRA_STATE);
				if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
					LOG.d("Bluetooth audio connected.");
					stopListening();
				}
				else {
					LOG.d("Bluetooth audio disconnected.");
					if (isScanEnabled()) {
						LOG.d("Enabling scanner.");
						prepareScan();
					}
				}
				break;
			default:
				// Returns without doing anything further for actions outside filterActions.
				LOG.w("Unknown action: ", action);
				return;
		}
	}

	@Override
	public void startScan() {
		long delay;
		// The delay is the BTLE scan time while LE scanning is running, otherwise 10 s (10000 ms).
		if (BluetoothScanner.getInstance().isLeScanning()) {
			delay = NAProximityPreferences.get().getBtleScanTime();
		} else {
			delay = TimeUnit.SECONDS.toMillis(10);
		}

		AsyncExecutor.getInstance().schedule(new AsyncExecutor.SafeRunnable() {
			@Override
			public void runMe() {
				// Checked again when the task runs, because preferences may have changed during
				// the delay.
				if (!isScanEnabled()) {
					LOG.w("BTS scantype disabled. Cannot start scan!");
					return;
				}

				// An off adapter is power-cycled only for persistent scan types; a missing one is
				// left alone by powerCycleAdapter.
				if (bluetoothAdapter == null || !isAdapterReady()) {
					// Only a persistent scan type may switch the radio back on; powerCycleAdapter
					// does nothing itself when there is no adapter.
					if(isScanPersistentlyNeeded()) {
						powerCycleAdapter();
					} else {
						LOG.w("cannot start Bluetooth radio because scantype is not persistent");
					}
					return;
				}

				// Three outcomes follow: start a new discovery, power-cycle after a failed start,
				// or count a run that found discovery already running.
				if (!bluetoothAdapter.isDiscovering()) {
					boolean isScanning = bluetoothAdapter.startDiscovery();
					if (isScanning) {
						LOG.i("Bluetooth Discovery started!");
						NotificationDispatcher.getInstance().notifyScanStarted(NAScanType.BLUETOOTH);
						// The cancel timer uses getBtSScanTime in seconds, whereas the startup
						// delay above is in milliseconds.
						AsyncExecutor.getInstance().schedule(new AsyncExecutor.SafeRunnable() {
							@Override
							public void runMe() {
								cancelDiscovery();
							}
						}, NAProximityPreferences.get().getBtSScanTime(), TimeUnit.SECONDS, false);
					} else {
						LOG.w("Unable to start Bluetooth 2.0 scan!");
						powerCycleAdapter();
					}
				} else {
					LOG.i("Bluetooth Discovery already running...");
					// For example, four runs in a row that find discovery running only log; the
					// fifth power-cycles and starts the count again from zero.
					int count = discoveryRunCount.incrementAndGet();
					if (count > 4) {
						LOG.w("Bluetooth Scan has been running for a long time - power cycling");
						powerCycleAdapter();
						discoveryRunCount.set(0);
					}
				}
			}
		}, delay, TimeUnit.MILLISECONDS, false);
	}

	/**
	 * Synchronized; returns true as soon as any loaded proxy lists a connected device, and false
	 * when no proxies have arrived yet.
	 */
	public synchronized boolean hasConnectedProfile() {

		if (profileProxies.size() == 0) {
			return false;
		}

		BluetoothProfile profile;
		for (int profileId : PROFILES) {
			profile = profileProxies.get(profileId);
			if (profile == null) {
				continue;
			}

			if (!profile.getConnectedDevices().isEmpty()) {
				return true;
			}
		}

		return false;
	}

	private Set<BluetoothDevice> collectConnectedDevices() {
		// A HashSet, so a device connected through several profiles is reported once.
		Set<BluetoothDevice> devices = new HashSet<>(2);

		if (profileProxies.size() == 0) {
			return devices;
		}

		BluetoothProfile profile;
		for (int profileId : PROFILES) {
			profile = profileProxies.get(profileId);
			if (profile == null) {
				continue;
			}

			devices.addAll(profile.getConnectedDevices());
		}

		return devices;
	}

	/**
	 * Also tells listeners the Bluetooth scan finished, even if no discovery was running.
	 */
	public void cancelDiscovery() {
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
			NotificationDispatcher.getInstance().notifyScanFinished(NAScanType.BLUETOOTH);
		}
	}

	@Override
	public void prepareScan() {
		if (!isScanEnabled() || receiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		for (String action : filterActions) {
			filter.addAction(action);
		}
		// Registration happens on mContext, which is the application context set by
		// PlatformComponent.
		mContext.registerReceiver(receiver, filter);
		receiverRegistered = true;
		LOG.i("Receiver Registered: ", NADeviceType.BLUETOOTH);
	}

	public void stopListening() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this can be called any number of times, and the flag is cleared in every
		// case.
		try {
			mContext.unregisterReceiver(receiver);
			LOG.i("Receiver Unregistered: ", NADeviceType.BLUETOOTH);
		} catch (IllegalArgumentException iae) {
			// receiver was not registered
		} finally {
			receiverRegistered = false;
		}
	}

	public void powerCycleAdapter() {
		// Runs on the looper thread and sleeps there for about 4 s (two 2000 ms waits), so other
		// work queued on that looper is held up meanwhile.
		AsyncExecutor.getInstance().runOnLooper(new Runnable() {
			@Override
			public void run() {
				final boolean profileConnected = hasConnectedProfile();

				LOG.d("BTS hardware enabled: ", isScanEnabled());
				LOG.d("BTS isNotPowerCycling: ", !getInstance().isPowerCycling());
				LOG.d("BTS is BTS paired: ", profileConnected);

				// Skipped when there is no adapter, scanning is disabled, BluetoothScanner reports
				// it is power-cycling, or any profile has a connected device.
				if (bluetoothAdapter != null && isScanEnabled() && !BluetoothScanner.getInstance().isPowerCycling() && !profileConnected) {
					// Set before disable so that the resulting STATE_OFF broadcast sees a cycle in
					// progress.
					powerCycling = true;

					bluetoothAdapter.cancelDiscovery();

					LOG.w("Power cycling bluetooth stack to try to bring it back to life.");
					bluetoothAdapter.disable();

					try {
						Thread.sleep(2 * 1000);
					} catch (Exception e) {
						LOG.d("Ignoring exception while waiting to turn bluetooth back on. ", e);
					}

					LOG.w("Turning Bluetooth back on.");
					bluetoothAdapter.enable();

					try {
						Thread.sleep(2 * 1000);
					} catch (Exception e) {
						LOG.d("Ignoring exception while waiting to turn bluetooth back on. ", e);
					}

					powerCycling = false;

					// The old proxies are closed and new ones requested after the adapter comes
					// back on.
					reloadProfiles();
				}
			}
		});
	}

	private void reloadProfiles() {
		for (int profile : PROFILES) {
			// Each proxy is closed and its entry deleted before a new one is requested; the
			// replacement comes back through profileListener.
			bluetoothAdapter.closeProfileProxy(profile, profileProxies.get(profile));
			profileProxies.delete(profile);
			bluetoothAdapter.getProfileProxy(mContext, profileListener, profile);
		}
	}

	/**
	 * PlatformImpl.hasHardware uses this for the BLUETOOTH device type.
	 */
	public boolean isAdapterAvailable() {
		return bluetoothAdapter != null;
	}

	@Override
	protected boolean isScanEnabled() {
		return NAProximityPreferences.get().isEnabled(NAScanType.BLUETOOTH);
	}

	public boolean isPowerCycling() {
		return powerCycling;
	}

	@Override
	protected Set<NAScanType> getScanTypes() {
		return scanTypes;
	}

	/**
	 * STATE_TURNING_ON counts as ready here; only off and turning-off do not.
	 */
	private boolean isAdapterReady() {
		return bluetoothAdapter != null && bluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF && bluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_OFF;
	}
}
