package com.brivovan.sdk.proximity;

/**
 * Watches Bluetooth LE sightings. It never resets the radio itself; the scanners' own power
 * cycles do that.
 */
class LeDeviceMonitor {

	private static final Logger LOG = new Logger(LeDeviceMonitor.class);
	private static final LeDeviceMonitor instance = new LeDeviceMonitor();

	public static LeDeviceMonitor getInstance() {
		return instance;
	}

	public void onLeDeviceFound(String address) {
		LOG.d("LE device found: ", address);
	}

	/**
	 * Always false: this monitor never resets the radio, so callers never wait on a reset from
	 * here.
	 */
	public boolean isResetting() {
		return false;
	}
}
