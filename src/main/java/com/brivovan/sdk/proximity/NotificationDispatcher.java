/*
 * Fans out platform events to registered listeners: registration, scan start and finish, device
 * status and updates, message receipt, send and failure, and data set changes. Listeners live in
 * per-kind sets that keep registration order, and each notification loops over an array copy of
 * its set. Every callback runs inside its own try, so a throwing listener is logged and the rest
 * still run. Scan, device and message notifications are dropped unless the stored app key status
 * is valid. Device notifications are also dropped unless the platform has the device's scan type
 * enabled, and they then schedule a data set refresh on the main thread.
 */
package com.brivovan.sdk.proximity;

import android.content.Context;
import android.database.DataSetObserver;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

class NotificationDispatcher extends PlatformComponent {

    private static final Logger LOG = new Logger(NotificationDispatcher.class);

    /**
     * Synchronized linked sets keep registration order and ignore duplicate adds. Notifications
     * iterate a copy, so a listener may be added or removed during a notification; the change
     * applies from the next one.
     */
    private Set<ScanListener> scanListeners = Collections.synchronizedSet(new LinkedHashSet<ScanListener>());
    private Set<NADeviceStatusListener> deviceStatusListeners = Collections.synchronizedSet(new LinkedHashSet<NADeviceStatusListener>());
    private Set<NAMessageListener> messageListeners = Collections.synchronizedSet(new LinkedHashSet<NAMessageListener>());
    private Set<android.database.DataSetObserver> dataSetObservers = Collections.synchronizedSet(new LinkedHashSet<android.database.DataSetObserver>());
    private Set<NARegistrationListener> registrationListeners = Collections.synchronizedSet(new LinkedHashSet<NARegistrationListener>());
    /**
     * Set by the constructor and cleared by onDestroy, so getInstance returns null before
     * construction and after destruction.
     */
    protected static NotificationDispatcher instance;

    public static void setInstance(NotificationDispatcher dispatcher) {
        instance = dispatcher;
    }

    public static NotificationDispatcher getInstance() {
        return instance;
    }

    public NotificationDispatcher(Context context) {
        super(context);
        setInstance(this);
        LOG.d("Notifications Ready.");
        // Counts down the inherited latch once the instance is registered.
        sLatch.countDown();
    }

    @Override
    protected void onDestroy(Context context) {
        instance = null;
    }

    /**
     * Reads the stored status on every call, so a change applies from the next notification.
     */
    public boolean isAppKeyValid() {
        return NAProximityPreferences.get().getAppKeyStatus();
    }

    public void addRegistrationListener(NARegistrationListener listener) {
        registrationListeners.add(listener);
    }

    /**
     * Unlike scan, device and message notifications, registration events are sent whatever the app
     * key status. No remove method exists, so registration listeners stay for the dispatcher's
     * lifetime.
     */
    public void notifyPlatformEnabled() {
        for (NARegistrationListener listener : registrationListeners.toArray(new NARegistrationListener[0])) {
            try {
                listener.onEnabled();
            } catch (Exception e) {
                LOG.w("Caught exception while notifying platform enabled.", e);
            }
        }
    }

    public void notifyPlatformDisabled() {
        for (NARegistrationListener registrationListener : registrationListeners.toArray(new NARegistrationListener[0])) {
            try {
                registrationListener.onDisabled();
            } catch (Exception e) {
                LOG.w("Caught exception while notifying platform enabled.", e);
            }
        }
    }

    public void addScanListener(ScanListener scanListener) {
        this.scanListeners.add(scanListener);
    }

    public void removeScanListener(ScanListener scanListener) {
        this.scanListeners.remove(scanListener);
    }

    /**
     * With an invalid app key nothing is sent and nothing is logged.
     */
    public void notifyScanStarted(NAScanType scanType) {
        if (isAppKeyValid()) {
            for (ScanListener scanListener : scanListeners.toArray(new ScanListener[0])) {
                try {
                    scanListener.onScanStarted(scanType);
                } catch (Exception e) {
                    LOG.w("Caught exception while notifying of scan start.", e);
                }
            }
        }
    }

    public void notifyScanFinished(NAScanType scanType) {
        if (isAppKeyValid()) {
            for (ScanListener scanListener : scanListeners.toArray(new ScanListener[0])) {
                try {
                    scanListener.onScanStopped(scanType);
                } catch (Exception e) {
                    LOG.w("Caught exception while notifying of scan finish.", e);
                }
            }
        }
    }

    public void addDeviceStatusListener(NADeviceStatusListener deviceListener) {
        this.deviceStatusListeners.add(deviceListener);
    }

    public void removeDeviceStatusListener(NADeviceStatusListener deviceListener) {
        this.deviceStatusListeners.remove(deviceListener);
    }

    /**
     * Sends only when the app key is valid and the device type's scan type is enabled. Listeners
     * are then told through the callback matching the device status, and observers are scheduled
     * for a refresh.
     */
    public void notifyDeviceStatusChanged(NADevice device) {
        if (isAppKeyValid()) {
            LOG.i("notifyDeviceStatusChanged(", device.getName(), ", ", device.getStatus(), ", ", device.getType(), ")");
            NAScanType scanType = device.getType().getScanType();
            if (isScanTypeEnabled(scanType)) {
                notifyDeviceListeners(device);
                notifyDataSetObservers();
            }
        }
    }

    /**
     * Passes the same two gates as a status change, but every listener gets onDeviceUpdated
     * whatever the status. This catch logs without the exception.
     */
    public void notifyDeviceUpdated(NADevice device) {
        if (isAppKeyValid()) {
            LOG.i("notifyDeviceUpdated(", device.getName(), ", ", device.getStatus(), ", ", device.getType(), ")");
            NAScanType scanType = device.getType().getScanType();
            if (isScanTypeEnabled(scanType)) {
                for (NADeviceStatusListener listener : deviceStatusListeners.toArray(new NADeviceStatusListener[0])) {
                    try {
                        listener.onDeviceUpdated(device);
                    } catch (Exception e) {
                        LOG.w("Caught exception notifying of device change.");
                    }
                }
                notifyDataSetObservers();
            }
        }
    }

    public void addMessageListener(NAMessageListener messageListener) {
        this.messageListeners.add(messageListener);
    }

    public void removeMessageListener(NAMessageListener messageListener) {
        this.messageListeners.remove(messageListener);
    }

    /**
     * Builds one message per receipt and passes that same instance to every listener.
     */
    public void notifyMessageReceived(NADeviceImpl device, byte[] content) {
        if (isAppKeyValid()) {
            NAMessageImpl message = NAMessageImpl.buildMessageForLocalReceipt(device, content);

            for (NAMessageListener listener : messageListeners.toArray(new NAMessageListener[0])) {
                try {
                    LOG.d("Notifying message listener: ", listener);
                    listener.onMessageReceive(message);
                } catch (Exception e) {
                    LOG.w("Exception while notifying of received message: ", e);
                }
            }
        }
    }

    /**
     * Sent and failed notifications pass the caller's message object straight through.
     */
    public void notifyMessageSent(NAMessageImpl message) {
        if (isAppKeyValid()) {
            for (NAMessageListener listener : messageListeners.toArray(new NAMessageListener[0])) {
                try {
                    LOG.d("Notifying message listener: ", listener);
                    listener.onMessageSent(message);
                } catch (Exception e) {
                    LOG.w("Exception while notifying of received message: ", e);
                }
            }
        }
    }

    public void notifyMessageFailed(NAMessageImpl message) {
        if (isAppKeyValid()) {
            for (NAMessageListener listener : messageListeners.toArray(new NAMessageListener[0])) {
                try {
                    LOG.d("Notifying message listener: ", listener);
                    listener.onMessageFail(message);
                } catch (Exception e) {
                    LOG.w("Exception while notifying of received message: ", e);
                }
            }
        }
    }

    public void addDataSetObserver(DataSetObserver observer) {
        this.dataSetObservers.add(observer);
    }

    public void removeDataSetObserver(DataSetObserver observer) {
        this.dataSetObservers.remove(observer);
    }

    /**
     * Observers are told on the main thread, where they update their list adapters.
     */
    private void notifyDataSetObservers() {
        // The observer set is copied when the runnable runs on the main thread, not when it is
        // posted. An observer added in between is therefore still told. Exceptions from onChanged
        // are not caught here.
        AsyncExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (DataSetObserver observer : dataSetObservers.toArray(new DataSetObserver[0])) {
                    observer.onChanged();
                }
            }
        });
    }

    /**
     * Asks the platform built from mContext whether the scan type is enabled.
     */
    protected boolean isScanTypeEnabled(NAScanType type) {
        return NAPlatform.get(mContext).isEnabled(type);
    }

    /**
     * Repeats the app key check because this method can be called directly, not only from
     * notifyDeviceStatusChanged.
     */
    protected void notifyDeviceListeners(NADevice device) {
        if (isAppKeyValid()) {
            LOG.d("Notifying Device: ", device, " ", device.getStatus());
            for (NADeviceStatusListener listener : deviceStatusListeners.toArray(new NADeviceStatusListener[0])) {
                try {
                    // The default branch throws inside the try. An unexpected status is therefore
                    // logged as an error and then as a warning once per listener, and the
                    // remaining listeners are still tried.
                    switch (device.getStatus()) {
                        case IN_RANGE:
                            listener.onInRange(device);
                            break;
                        case OUT_OF_RANGE:
                            listener.onOutOfRange(device);
                            break;
                        case UNKNOWN:
                            listener.onUnknown(device);
                            break;
                        default:
                            LOG.e("Unknown Device Status: " + device.getStatus());
                            throw new RuntimeException("Unknown Device Status: " + device.getStatus());
                    }
                } catch (Exception e) {
                    LOG.w("Caught exception notifying of status change.", e);
                }
            }
        }
    }
}
