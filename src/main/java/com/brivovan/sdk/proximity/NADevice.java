package com.brivovan.sdk.proximity;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;

import java.util.Comparator;
import java.util.List;

/**
 * A nearby device.
 */
public abstract class NADevice extends IdentifiedItem<NADevice> {
	/**
	 * Subclasses supply identity and state; the static helpers below only forward to the platform
	 * singleton for the given context.
	 */
	protected NADevice() {}

	public static List<NADevice> getAllByType(Context context, NADeviceType deviceType) {
		return NAPlatform.get(context).getAllDevicesByType(deviceType);
	}
	public static List<NADevice> getAllDevices(Context context) {
		return NAPlatform.get(context).getAllDevices();
	}

	/**
	 * Register an observer to be notified when devices are found/lost
	 * @param context The app context.
	 * @param observer The observer to register.
	 */
	public static void registerObserver(Context context, DataSetObserver observer) {
		NAPlatform.get(context).registerDeviceObserver(observer);
	}

	/**
	 * Unregister an observer to be notified when devices are found/lost
	 * @param context The app context.
	 * @param observer The observer to unregister.
	 */
	public static void unregisterObserver(Context context, DataSetObserver observer) {
		NAPlatform.get(context).unregisterDeviceObserver(observer);
	}

	/**
	 * Get the device for a given identifier.
	 * @param context The app context.
	 * @param identifier An identifier. Exact format and contents depend on device type.
	 * @return A NADevice or null if there is no device with that ID.
	 */
	public static NADevice getDevice(Context context, String identifier) {
		return NAPlatform.get(context).getDevice(identifier);
	}

	/**
	 * Register to be notified when a device goes out of range/in range.
	 * @param context The app context.
	 * @param listener The listener to register.
	 */
	public static void registerStatusListener(Context context, NADeviceStatusListener listener) {
		NAPlatform.get(context).registerDeviceStatusListener(listener);
	}

	/**
	 * Unregister a listener for when a device goes out of range/in range.
	 * @param context The app context.
	 * @param listener The listener to unregister.
	 */
	public static void unregisterStatusListener(Context context, NADeviceStatusListener listener) {
		NAPlatform.get(context).unregisterDeviceStatusListener(listener);
	}

	/**
	 * Get the identification of the type of device (bluetooth, iBeacon, etc.)
	 * @return the type of device.
	 */
	public abstract NADeviceType getType();

	/**
	 * Gets the last known signal strength for the device in range.
	 * @return The last known signal strength.
	 */
	public abstract int getSignalStrength();

	/**
	 * Get the status of the device.
	 * @return The device in range/out of range status.
	 */
	public abstract NADeviceStatus getStatus();

	/**
	 * Return a user-friendly name for the device.
	 * @return A name.
	 */
	@Override
	public abstract String getName();

	/**
	 * Get the number of powerbars to display for signal strength.
	 * @return The number of powerbars to display.
	 */
	public abstract int getPowerbars();

	/**
	 * Get the timestamp of the last time we confirmed that the device was physically near.
	 * @return The timestamp of the last time we confirmed that the device was physically near.
	 */
	public abstract long getLastSeenTimestamp();

	/**
	 * Get the arbitrary application info that was broadcast by the device.
	 * @return The info that was broadcast.
	 */
	public abstract byte[] getInfo();

	/**
	 * Get the id of the app that the device is a part of.
	 * @return The app id.
	 */
	public abstract String getAppId();

	/**
	 * Creates an NAMessage setup to send to this device.
	 * @param data The data to send.
	 * @return The message to send.
	 */
	public abstract NAMessage createMessageToSend(byte[] data);

	/**
	 * Get the iBeacon Major value.
	 * @return the major value or 0 if not an iBeacon.
	 */
	public abstract int getMajor();

	/**
	 * Get the iBeacon Minor value.
	 * @return the Minor value or 0 if not an iBeacon.
	 */
	public abstract int getMinor();

	/**
	 * Get the iBeacon UUID.
	 * @return the UUID or "" if not an iBeacon.
	 */
	public abstract String getBeaconUUID();

	/**
	 * Get the iBeacon Tx Power Level.
	 * @return the tx power level or 0 if not an iBeacon.
	 */
	public abstract int getTxPower();

	/**
	 * Get the remote status of this device.
	 * @return True if remote, false if local.
	 */
	public abstract boolean isRemote();

	@Override
	public int compareTo(@NonNull NADevice another) {
		// Natural order puts in-range devices first, then other known statuses, then UNKNOWN last,
		// with ties broken by case-insensitive name.
		int ret = compareByStatus(this, another);
		if (ret == 0) {
			ret = getName().compareToIgnoreCase(another.getName());
		}
		return ret;
	}

	/**
	 * Returns negative when lhs ranks earlier. UNKNOWN always sorts after any known status, and
	 * IN_RANGE sorts before any other known status.
	 */
	private static int compareByStatus(NADevice lhs, NADevice rhs) {
		int ret = 0;
		boolean lStatusUnknown = lhs.getStatus() == NADeviceStatus.UNKNOWN;
		boolean rStatusUnknown = rhs.getStatus() == NADeviceStatus.UNKNOWN;
		// When both are UNKNOWN, neither branch below fires and the result stays 0, so the name or
		// strength tie-breakers decide.
		if (lStatusUnknown || rStatusUnknown) {
			if (lStatusUnknown && !rStatusUnknown) {
				ret = 1;
			} else if (!lStatusUnknown) {
				ret = -1;
			}
		} else {
			// Both statuses are known here, so any status other than IN_RANGE counts as the same
			// rank.
			boolean lhsInRange = lhs.getStatus() == NADeviceStatus.IN_RANGE;
			boolean rhsInRange = rhs.getStatus() == NADeviceStatus.IN_RANGE;
			if (lhsInRange && !rhsInRange) {
				ret = -1;
			} else if (!lhsInRange && rhsInRange) {
				ret = 1;
			}
		}
		return ret;
	}

	/**
	 * This comparator sorts devices by signal strength from strongest to weakest, putting any out-of-range devices at the bottom.
	 */
	public static final Comparator<NADevice> COMPARATOR_SIGNAL_STRENGTH = new Comparator<NADevice>() {
		@Override
		public int compare(NADevice lhs, NADevice rhs) {
			// Status is compared first, so a strong reading on a device that is not in range never
			// lifts it above an in-range one.
			int ret = compareByStatus(lhs, rhs);
			if (ret == 0) {
				// Subtracting rhs from lhs gives descending order: with 4 bars against 2, the
				// result is -2 and the 4-bar device comes first. Powerbar values stay small, so
				// the subtraction cannot overflow.
				ret = rhs.getPowerbars() - lhs.getPowerbars();
				if (ret == 0) {
					// Equal status and bars fall back to a case-insensitive name so the order is
					// stable for display.
					ret = lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			}
			return ret;
		}
	};

    /**
     * This comparator orders devices by type, then by iBeacon major and minor values.
     */
    public static final Comparator<NADevice> COMPARATOR_MAJOR_MINOR = new Comparator<NADevice>() {
        @Override
        public int compare(NADevice lhs, NADevice rhs) {
            // Starts at 1 and is only overwritten on the paths below, so every path not
            // overwritten reports lhs after rhs.
            int ret = 1;
            // Devices of the same type are compared by major value and then minor value. Different
            // types are compared by the enum ordinal of NADeviceType.
            if (lhs.getType() == rhs.getType()) {
                if (lhs.getMajor() < rhs.getMajor())
                    ret = -1;
                else if (lhs.getMajor() > rhs.getMajor())
                    ret = 1;
                else if (lhs.getMinor() <= rhs.getMinor())
                    ret = lhs.getMinor() < rhs.getMinor() ? -1 : 0;
            } else {
                if (lhs.getType().ordinal() <= rhs.getType().ordinal())
                    ret = -1;
            }
            return ret;
        }
    };
}
