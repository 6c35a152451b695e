/*
 * Classifies Bluetooth advertisements and turns them into device records. onScanResult copies each
 * scan record into a pooled buffer and handles it on AsyncExecutor. The first manufacturer-data
 * structure decides the beacon type; iBeacons are decoded, iOS devices and app-key services go
 * through DeviceCaches and BluetoothScanner introspection, and known service UUIDs become
 * wearables. Every path ends in NADeviceImpl.getOrBuild with the current RSSI. removeStaleDevices
 * separately drops devices unseen for 60 seconds and fails messages queued for 10 minutes.
 */
package com.brivovan.sdk.proximity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Handles Bluetooth scan results and tracks nearby devices.
 */
class DeviceManager extends PlatformComponent {
	private static final Logger logger = new Logger(DeviceManager.class);

	private static final long STALE_DEVICE_MS = TimeUnit.SECONDS.toMillis(60);

	private static DeviceManager instance;
	private static final long MESSAGE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(10);
	/**
	 * Keys are uppercase so they match the uppercased service string from parseServiceId; each
	 * value becomes the device name.
	 */
	private static final Map<String, String> KNOWN_SERVICE_NAMES = new HashMap<String, String>();
	static {
		KNOWN_SERVICE_NAMES.put("ADABFB00-6E7D-4601-BDA2-BFFAA68956BA".toUpperCase(), "Fitbit Zip");
		KNOWN_SERVICE_NAMES.put("ADAB4776-6E7D-4601-BDA2-BFFAA68956BA".toUpperCase(), "Fitbit Quark");
		KNOWN_SERVICE_NAMES.put("ADAB7D3A-6E7D-4601-BDA2-BFFAA68956BA".toUpperCase(), "Fitbit Flex");
		KNOWN_SERVICE_NAMES.put("3DDA0001-957F-7D4A-34A6-74696673696D".toUpperCase(), "Misfit Shine");
		KNOWN_SERVICE_NAMES.put("6217FF49-AC7B-547E-EECF-016A06970BA9".toUpperCase(), "Polar HRM");
		KNOWN_SERVICE_NAMES.put("F1FE".toUpperCase(), "Steelcase Beacon");
	}
	/**
	 * Assigned in a later static block, which runs after this one because static initializers run
	 * in textual order.
	 */
	private static final Set<String> APP_KEYS;

	/**
	 * Holds recycled scan-record copies; obtainBuffer and returnBuffer share it under the
	 * manager's lock.
	 */
	private LinkedList<byte[]> bufferPool;

	// Beacon formats we care about
	private enum BeaconType {
		GIMBAL(hexToBytes("9C00")),
		IBEACON(hexToBytes("4C000215")),
		APPLETV(hexToBytes("4C000906")),
		IOS(hexToBytes("4C0001")),
		UNKNOWN(new byte[0]);

		/**
		 * The bytes expected right after an AD structure's length and type bytes. UNKNOWN's empty
		 * array matches any position.
		 */
		private final byte[] markerBytes;

		BeaconType(byte[] markerBytes) {
			this.markerBytes = markerBytes;
		}

		private static BeaconType matchBeaconType(byte[] data) {
			// Walks AD structures laid out as a length byte, a type byte, then length minus one
			// data bytes. For {3, 0xFF, 0x9C, 0x00, ...}, pos 0 has end 3, the GIMBAL marker
			// matches data[2..3], and the next structure would start at 4.
			for( int pos = 0, end = lengthAt(data, pos); end > 0 && pos + end < data.length; pos += (1 + end), end = lengthAt(data, pos) ) {
				if (data[pos+1] == (byte) 0xFF) {
					// UNKNOWN is declared last and always matches, so only the first 0xFF
					// structure is ever examined.
					for (BeaconType type : BeaconType.values()) {
						if( type.matchesAt( data, pos ) ) {
							return type;
						}
					}
				}
			}
			return UNKNOWN;
		}

		private boolean matchesAt(byte[] data, int pos) {
			// Bounds are checked against the whole record, not against this structure's length.
			if (pos + 2 + markerBytes.length > data.length) {
				return false;
			}
			boolean matches = true;
			for( int markerIndex = 0; markerIndex < markerBytes.length && matches; markerIndex++ ) {
				matches = (data[pos+2+markerIndex] == markerBytes[markerIndex]);
			}
			return matches;
		}

		private static byte[] hexToBytes(String hex) {
			int len = hex.length();
			byte[] data = new byte[len / 2];
			for (int i = 0; i < len; i += 2) {
				// Each pair of hex digits becomes one byte, so 9C00 gives {0x9C, 0x00}.
				data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
			}
			return data;
		}
	}

	public DeviceManager( Context context ) {
		super(context);
		this.bufferPool = new LinkedList<byte[]>();
		// setInstance runs before sLatch.countDown(), so code released by the latch already finds
		// the instance set.
		setInstance(this);
		logger.d("DeviceManger Ready.");
		sLatch.countDown();
	}

	public static void setInstance( DeviceManager deviceManager ) {
		instance = deviceManager;
	}

	public static DeviceManager getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy(Context context) {
		instance = null;
	}

	public void onScanResult(final BluetoothDevice btDevice, final int rssi, final byte[] scanRecord) {
		// The copy lets the worker thread read the data after this callback returns; name and
		// address are also read here, before the task is submitted.
		final byte[] buffer = obtainBuffer( scanRecord.length ); //make defensive copy
		System.arraycopy( scanRecord, 0, buffer, 0, scanRecord.length);
		final String address = btDevice.getAddress();
		final String name = btDevice.getName();

		AsyncExecutor.getInstance().submit(new AsyncExecutor.SafeRunnable() {
			public void runMe() {
				try {
					NAProximityPreferences config = NAProximityPreferences.get();

					switch (BeaconType.matchBeaconType(buffer)) {
						case GIMBAL:
							logger.d("Ignoring Gimbal Beacon.");
							break;
						case APPLETV:
							logger.d("Ignoring AppleTV");
							break;
						case IBEACON:
							if (config.isEnabled(NAScanType.IBEACON)) {
								handleIBeaconAdvertisement(name, address, buffer, rssi);
							}
							break;
						case IOS:
							if (config.isEnabled(NAScanType.BRIVOVAN)) {
								logger.d("FOUND IOS DEVICE " + String.format("%s %s", name, address));
								handleKnownDevice(name, address, rssi, null);
							}
							break;
						default:
							// Only runs when the first manufacturer structure matched no marker or
							// the record has none.
							String serviceStr = parseServiceId(buffer);
							if (serviceStr != null) {
								logger.d("Found service: ", serviceStr);
								serviceStr = serviceStr.toUpperCase();
								if (config.isEnabled(NAScanType.WEARABLE) && KNOWN_SERVICE_NAMES.containsKey(serviceStr)) {
									logger.d("Found wearable.");
									// A record with service F1FE goes through both the
									// manufacturer-data path and the wearable path, and both
									// compute the same WEARABLE id because hashDeviceId lowercases
									// the address.
									if (serviceStr.equals("F1FE")) {
										logger.d("found steelcase service:", serviceStr);
										handleSteelcaseBeacon(buffer, serviceStr, name, address, rssi);
									}
									handleWearableDevice(KNOWN_SERVICE_NAMES.get(serviceStr), address, rssi);
								} else if (config.isEnabled(NAScanType.BRIVOVAN) && isRegisteredAppKey(serviceStr)) {
									handleKnownDevice(name, address, rssi, serviceStr);
								}
							}
							break;
					}
				} catch (Exception e) {
					logger.e("Caught exception handling: " + address, " ", DeviceIdFactory.toHexString(buffer));
					logger.e("Error: ", e);
				} finally {
					// The buffer can be handed to another scan once it is returned, so every
					// handler copies what it keeps, as with the Arrays.copyOfRange calls.
					returnBuffer(buffer);
				}
			}
		});
	}

	static {
		APP_KEYS = new HashSet<String>(2);
	}

	private static boolean isRegisteredAppKey( String appKey ) {
		if(APP_KEYS.isEmpty()) {
			// The set is filled once, so later calls keep using the app key read on the first
			// call.
			APP_KEYS.add(NAProximityPreferences.get().getAppKey().toUpperCase());
			APP_KEYS.add("00000000-FFFF-4FFA-8FFF-4E6577416572".toUpperCase());
		}
		boolean found = false;

		for (String appFromSet : APP_KEYS) {
			if (appFromSet.equalsIgnoreCase(appKey)) {
				found = true;
				break;
			}
		}

		return found;
	}

	private static int lengthAt(byte[] data, int pos) {
		// Returning 0 past the end makes every AD walk stop cleanly at the end of the record.
		return pos < data.length ? data[pos] : 0;
	}

	private static String parseServiceId(byte[] scanData) {
		for(int pos = 0, end = lengthAt(scanData, pos); end > 0 && pos + end < scanData.length;  pos += ( 1 + end ), end = lengthAt(scanData, pos)) {
			// The 16-bit list is copied in advertised order, end minus one bytes starting after
			// the type byte.
			if(scanData[pos + 1] == (byte) 0x03) {
				// "Complete list of 16-bit Service Class UU IDs"
				// type = 0x03
				return DeviceIdFactory.formatUuid( Arrays.copyOfRange(scanData, pos + 2, pos + 1 + end ));
			} else if(scanData[pos + 1] == (byte) 0x07) {
				// "Complete list of 128-bit Service Class UU IDs"
				// type = 0x07
				byte[] uuid = new byte[end - 1];
				// Reverses the bytes; with end 17, the first data byte lands in uuid[15].
				for(int uuRev = end - 2, uuFwd = pos + 2; uuRev >= 0; --uuRev, ++uuFwd) {
					uuid[uuRev] = scanData[uuFwd];
				}
				return DeviceIdFactory.formatUuid(uuid);
			}
		}

		return null;
	}

	private static void handleSteelcaseBeacon( byte[] scanData, String serviceStr, String deviceName, String address, int rssi) {
		for(int pos = 0, end = lengthAt(scanData, pos); end > 0 && pos + end < scanData.length; pos += ( 1 + end ), end = lengthAt(scanData, pos)) {
			if(scanData[pos + 1] == (byte) 0xFF) {
				// Manufacturer data
				byte[] manufacturerData = Arrays.copyOfRange(scanData, pos + 2, pos + 1 + end);
				logger.d( "steelcase beacon data:", Arrays.toString( manufacturerData ));
				String id = DeviceIdFactory.toDeviceId(NADeviceType.WEARABLE, address);
				buildDeviceWithData(deviceName, address, NADeviceType.WEARABLE, id, rssi, manufacturerData);
				break;
			}
		}
	}

	/**
	 * A cached peer with brivoVan set is reported at once. An expired cache entry or an unknown
	 * address is queued for introspection. A cached peer without brivoVan is never reported from
	 * here.
	 */
	private void handleKnownDevice(String deviceName, String address, int rssi, String serviceId) {
		DeviceCaches deviceCaches = DeviceCaches.getInstance();
		PeerInfo foundPeer = deviceCaches.getPeer(address);

		if (foundPeer != null) {
			logger.d("Found cached peer for address: ", address, "and serviceID: ", serviceId);
			// When the cached peer is a BrivoVan peer and also expired, it is both reported with
			// its cached id and queued again.
			if(foundPeer.brivoVan) {
				buildDevice(deviceName, address, NADeviceType.BRIVOVAN, foundPeer.id, rssi, foundPeer.serviceId);
			}
			//this peer record is expired, update it
			if(DeviceCaches.isExpired( foundPeer )) {
				BluetoothScanner.getInstance().queueIntrospection(deviceName, address, rssi);
			}
		} else {
			logger.d("Found device to introspect for BrivoVan: name: ", deviceName, "; address: ", address);
			BluetoothScanner.getInstance().queueIntrospection(deviceName, address, rssi);
		}
	}

	private static void handleWearableDevice( String name, String address, int rssi) {
		final String deviceId = DeviceIdFactory.toDeviceId(NADeviceType.WEARABLE, address.toLowerCase(Locale.US));
		buildDevice(name, address, NADeviceType.WEARABLE, deviceId, rssi, null);
	}

	private static void handleIBeaconAdvertisement( String name, String address, byte[] scanData, int rssi) {
		// Offsets 25 to 29 are read below, so the record must be at least 30 bytes long.
		if (scanData.length <= 29) {
			logger.d("IBeacon advertisement too short: ", scanData.length);
			return;
		}
		// Big-endian, so bytes 0x01 and 0x02 give major 258; txPower from byte 0xC5 (197) is 256 -
		// 197 = 59.
		int major = ((scanData[25] & 0xff) << 8) + (scanData[26] & 0xff);
		int minor = ((scanData[27] & 0xff) << 8) + (scanData[28] & 0xff);
		int txPower = 256 - (scanData[29] & 0xFF);

		String uuidStr = parseIBeaconUuid(scanData);
		String rawId = null;
		String id = null;

		if( !TextUtils.isEmpty( uuidStr )) {
			rawId = uuidStr + ":" + major + ":" + minor;
			id = DeviceIdFactory.toDeviceId(NADeviceType.IBEACON, rawId);
		}

		logger.d("IBeacon Data: ", major, ":", minor, " tx:", txPower);
		// The id is null when no UUID was found, and the id is also passed as the service id.
		buildIBeaconDevice( name, address, NADeviceType.IBEACON, id, rssi, id, uuidStr, major,minor ).setIBeaconData(txPower);
	}

	private static String parseIBeaconUuid(byte[] scanData) {
		String uuidStr = null;

		for(int pos = 0, end = lengthAt(scanData, pos); end > 0 && pos + end < scanData.length;  pos += ( 1 + end ), end = lengthAt(scanData, pos)) {
			if(scanData[pos + 1] == (byte) 0xFF) {
				// Manufacturer data; the 16-byte UUID follows the iBeacon prefix
				byte[] uuid = new byte[16];
				// Skips the length byte, the type byte and the four marker bytes; a structure too
				// short for 16 UUID bytes leaves the result null.
				if (pos + 6 + uuid.length > scanData.length) {
					break;
				}
				for(int uuPos = 0, dataPos = pos + 6; uuPos < uuid.length; ++uuPos, ++dataPos) {
					uuid[uuPos] = scanData[dataPos];
				}
				uuidStr = DeviceIdFactory.formatUuid(uuid);
				break;
			}
		}

		logger.d( "Found beacon with uuid: ",uuidStr );
		return uuidStr;
	}

	private static NADeviceImpl buildDevice(String name, String address, NADeviceType type, String id, int rssi, String serviceId) {
		NADeviceImpl device = NADeviceImpl.getOrBuild(type, name, id, address, serviceId, null);
		device.setSignalStrength(rssi);

		return device;
	}

	private static NADeviceImpl buildIBeaconDevice(String name, String address, NADeviceType type, String id, int rssi, String serviceId, String uuid, int major, int minor) {
		NADeviceImpl device = NADeviceImpl.getOrBuild(type, name, id, address, serviceId, null, uuid, major, minor);
		device.setSignalStrength(rssi);

		return device;
	}

	private static NADeviceImpl buildDeviceWithData(String name, String address, NADeviceType type, String id, int rssi, byte[] deviceData) {
		NADeviceImpl device = NADeviceImpl.getOrBuild(type, name, id, address, null, deviceData);
		device.setSignalStrength(rssi);

		return device;
	}

	public void onDeviceSighting( GattSession deviceGatt ) {
		NADeviceImpl device = deviceGatt.getIntrospectedDevice();
		if(device != null) {
			logger.d("Found device: ", device.getName(), " ", device.getId(), " ", device.getType());

			device.setSignalStrength(deviceGatt.getRssi());
		}
	}

	/**
	 * A device counts as stale when it was last seen at least 60000 ms ago; it is marked out of
	 * range before being removed from the cache.
	 */
	public void removeStaleDevices() {
		DeviceCaches deviceCaches = DeviceCaches.getInstance();
		logger.d("starting removal of stale devices");
		List<NADevice> localDevices = deviceCaches.getLocalDevices();
		int originalSize = localDevices.size();

		for( int i = 0, end = localDevices.size(); i < end; ++i ) {
			NADeviceImpl device = (NADeviceImpl) localDevices.get( i );
			if( device != null ) {
				long timeSinceDiscovery = System.currentTimeMillis() - device.getLastSeenTimestamp();
				if( STALE_DEVICE_MS <= timeSinceDiscovery) {
					device.setOutOfRange();
					deviceCaches.removeLocalDevice(device);
				}
			}
		}

		int removedAmount = localDevices.size() - originalSize;
		logger.d("Removed ", removedAmount, " stale devices");

		MessageQueue messageQueue = MessageQueue.getInstance();
		Iterator<List<NAMessageImpl>> iterator = messageQueue.getAllMessageQueues().iterator();
		while(iterator.hasNext()) {
			List<NAMessageImpl> messages = iterator.next();
			Iterator<NAMessageImpl> messageIterator = messages.iterator();
			while(messageIterator.hasNext()) {
				NAMessageImpl currentMessage = messageIterator.next();
				// Messages queued for 600000 ms or more are reported failed and removed through
				// the iterator, so the list is not changed under a running loop.
				if((System.currentTimeMillis() - currentMessage.getAddedToQueueTime()) >= MESSAGE_TIMEOUT_MS) {
					NotificationDispatcher.getInstance().notifyMessageFailed(currentMessage);
					messageIterator.remove();
				}
			}
			if(messages.isEmpty()) {
				// Removing through the values() iterator deletes the address entry from the map.
				iterator.remove();
			}
		}
	}

	private synchronized void returnBuffer( byte[] data ) {
		// The pool is capped at 25 buffers; extra buffers are simply dropped.
		if( this.bufferPool.size() < 25 ) {
			this.bufferPool.add( data );
		}
	}

	public synchronized byte[] obtainBuffer( int size ) {
		final byte[] buffer;
		// Only the head buffer is considered, so when its length differs a new array is allocated
		// and the pool is left unchanged.
		if( this.bufferPool.isEmpty() || this.bufferPool.peekFirst().length != size ) {
			buffer = new byte[size];
		} else {
			buffer = this.bufferPool.removeFirst();
		}
		return buffer;
	}

}
