/*
 * Runs one GATT session with a nearby peripheral: connect, discover services, then step through a
 * fixed chain of characteristic writes and reads set by the GattState enum. Each Android callback
 * checks that the result matches the current state, stores what was read or dequeues what was
 * written, moves to that state's nextState, and runState issues the next request; advance skips a
 * step without issuing one. A session ends in closeGatt, which sets CLOSE, cancels the watchdog
 * and wakes waiters. Callers then use isFinished, isFailed and getIntrospectedDevice to collect
 * the peer's id, name, app id, info and any message.
 */
package com.brivovan.sdk.proximity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

class GattSession extends BluetoothGattCallback {

    /**
     * runState picks its action by this: READ issues a characteristic read, WRITE builds data and
     * issues a write, SPECIAL is handled per state.
     */
    private static enum GattAccessType {
        READ,
        WRITE,
        SPECIAL
    }

    /**
     * Each step names the characteristic it uses and the step that follows it, so a session is a
     * linked chain walked by nextState.
     */
    private static enum GattState {

        /**
         * These three use the no-argument constructor, so each is SPECIAL with no UUID and its own
         * nextState.
         */
        DISCOVER_SERVICES,
        CONNECT,
        CLOSE,

        /**
         * Read chain, run in reverse order of declaration: READ_CONTROL, READ_NAUID, READ_NAME,
         * READ_INFO, READ_APP_ID, READ_MESSAGE, then CLOSE.
         */
        READ_MESSAGE(CLOSE, readMessageUuid, GattAccessType.READ),
        READ_APP_ID(READ_MESSAGE, readAppIdUuid, GattAccessType.READ),
        READ_INFO(READ_APP_ID, readInfoUuid, GattAccessType.READ),
        READ_NAME(READ_INFO, readNameUuid, GattAccessType.READ),
        READ_NAUID(READ_NAME, readNauidUuid, GattAccessType.READ),
        READ_CONTROL(READ_NAUID, readControlUuid, GattAccessType.READ),

        /**
         * Write chain starting at WRITE_CONTROL: control, nauid, name, rssi, info, app id,
         * message, then READ_CONTROL begins the reads.
         */
        WRITE_MESSAGE(READ_CONTROL, writeMessageUuid, GattAccessType.WRITE),
        WRITE_APP_ID(WRITE_MESSAGE, writeAppIdUuid, GattAccessType.WRITE),
        WRITE_INFO(WRITE_APP_ID, writeInfoUuid, GattAccessType.WRITE),
        WRITE_RSSI(WRITE_INFO, writeRssiUuid, GattAccessType.WRITE),
        WRITE_NAME(WRITE_RSSI, writeNameUuid, GattAccessType.WRITE),
        WRITE_NAUID(WRITE_NAME, writeNauidUuid, GattAccessType.WRITE),
        WRITE_CONTROL(WRITE_NAUID, writeControlUuid, GattAccessType.WRITE),

        // Used while more queued messages remain to be written; once the queue
        // is empty the normal reading pattern resumes.
        WRITE_ANOTHER_MESSAGE(READ_CONTROL, writeMessageUuid, GattAccessType.WRITE),
        /**
         * After the control write this state returns to WRITE_ANOTHER_MESSAGE, which then goes on
         * to READ_CONTROL, so the reads run as in the normal chain.
         */
        WRITE_ANOTHER_CONTROL(WRITE_ANOTHER_MESSAGE, writeControlUuid, GattAccessType.WRITE),

        // Deprecated. Kept for backwards compatibility.
        WRITE_DEPRECATED_MESSAGE(CLOSE, writeDeprecatedMessageUuid, GattAccessType.WRITE),
        /**
         * handleService enters the older protocol at READ_DEPRECATED_NAUID, which reads nauid,
         * name and info and then writes queued messages before CLOSE.
         */
        READ_DEPRECATED_INFO(WRITE_DEPRECATED_MESSAGE, readDeprecatedInfoUuid, GattAccessType.READ),
        READ_DEPRECATED_NAME(READ_DEPRECATED_INFO, readDeprecatedNameUuid, GattAccessType.READ),
        READ_DEPRECATED_NAUID(READ_DEPRECATED_NAME, readDeprecatedNauidUuid, GattAccessType.READ),
        /**
         * Has no UUID; runState reads the remote RSSI for it instead of a characteristic.
         */
        READ_RSSI_DEPRECATED(READ_DEPRECATED_NAUID, null, GattAccessType.SPECIAL);

        /**
         * Declared before use, each constant can only point to constants declared above it, which
         * is why the chains are written backwards.
         */
        public final GattState nextState;
        public final UUID uuid;
        public final GattAccessType accessType;

        /**
         * Pointing to itself means advance from CLOSE stays at CLOSE and runState closes again.
         */
        GattState() {
            this.nextState = this;
            this.uuid = null;
            this.accessType = GattAccessType.SPECIAL;
        }

        GattState(GattState nextState, UUID uuid, GattAccessType accessType) {
            this.nextState = nextState;
            this.uuid = uuid;
            this.accessType = accessType;
        }
    }

    public static final Logger log = new Logger(GattSession.class, "BLEI");

    private final String address;
    private final Context context;
    /**
     * Holds the app key and one fixed id; both are compared, ignoring case, with service UUID
     * strings and with the peer's app id.
     */
    private final List<String> acceptedIds;
    /**
     * When false, every write step is skipped and only the reads run.
     */
    private final boolean advertising;

    /**
     * Nothing in this class resets it; callers bump it through incrementFailureCount.
     */
    private int failureCount;
    private BluetoothGattService service;
    private BluetoothGatt gatt;
    private GattState state;
    /**
     * Set on any error or timeout; getIntrospectedDevice does not cache a peer for a failed
     * session.
     */
    private boolean failed;

    private String deviceName;
    private String deviceId;
    private String appId;
    private int rssi;
    private byte[] infoData;
    private byte[] messageData;

    /**
     * Filled by the READ_CONTROL read and consulted by canRead; all are 0 until that read
     * succeeds.
     */
    private short rssiLength;
    private short nameLength;
    private short nauidLength;
    private short infoLength;
    private short appIdLength;
    private short messageLength;

    /**
     * Only the constructor assigns these, to 0, so buildControlData writes a zero header and
     * value.
     */
    private byte controlHeader;
    private int controlValue;

    private byte controlHeaderRead;
    private int controlValueRead;

    /**
     * Refreshed by connect and every runState; the watchdog compares against it.
     */
    private long lastActivityTime = System.currentTimeMillis();

    // If we haven't seen any activity for 15 seconds, we assume the GATT
    // connection has died.
    private AsyncExecutor.SafeRunnable watchdog = new AsyncExecutor.SafeRunnable() {
        @Override
        public void runMe() {
            // Once the session is CLOSE the watchdog neither acts nor reschedules itself.
            if (state != GattState.CLOSE) {
                log.d("Watchdog " + address + " checking: ", (System.currentTimeMillis() - (lastActivityTime + 15)));
                // Example: last activity at 10000 ms and now 25500 ms gives 10000 + 15000 < 25500,
                // so the session times out; at 24000 ms it sleeps another 15 seconds.
                if (lastActivityTime + TimeUnit.SECONDS.toMillis(15) < System.currentTimeMillis()) {
                    log.d("Operation timed out. Closing GATT for " + address);
                    BluetoothScanner.getInstance().scheduleIntrospections();
                    failed = true;
                    closeGatt(GattSession.this.gatt);
                    log.d("Watchdog for " + address + " complete.");
                } else {
                    log.d("Watchdog Sleeping...");
                    AsyncExecutor.getInstance().schedule(this, 15, TimeUnit.SECONDS, true);
                }
            }
        }
    };

    /**
     * Returns false when no app id was read, so a peer without one is never accepted.
     */
    private boolean isAppIdAccepted() {
        if (appId != null) {
            for (String acceptedId : acceptedIds) {
                if (appId.equalsIgnoreCase(acceptedId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The rssi passed in replaces the -128 start value; the preferences give the advertising flag
     * and the app key.
     */
    public GattSession(Context context, String name, String address, int rssi) {
        this.state = GattState.CONNECT;
        this.rssi = -128;
        this.failed = false;
        this.failureCount = 0;
        this.controlHeader = 0;
        this.controlValue = 0;
        this.controlHeaderRead = 0;
        this.controlValueRead = 0;
        this.context = context;
        this.address = address;
        this.advertising = NAProximityPreferences.get().getPrivateAdvertise();
        this.deviceName = name;
        this.acceptedIds = new ArrayList<String>(2);
        this.acceptedIds.add(NAProximityPreferences.get().getAppKey());
        // Second accepted id, matched the same way as the app key.
        this.acceptedIds.add("00000000-FFFF-4FFA-8FFF-4E6577416572");
        this.rssi = rssi;
    }

    /**
     * True only after closeGatt has run, from any path.
     */
    public boolean isFinished() {
        log.d("isFinished: ", state == GattState.CLOSE, " " + address);
        return state == GattState.CLOSE;
    }

    /**
     * Resets state and the failure flag so a session object can be connected again.
     */
    public void connect() {

        lastActivityTime = System.currentTimeMillis();
        state = GattState.CONNECT;
        failed = false;
        BluetoothDevice device = BluetoothScanner.getInstance().getRemoteDevice(address);

        // autoConnect is false, so Android attempts a direct connection; results arrive on this
        // object's callbacks.
        gatt = device.connectGatt(context, false, this);

        if (gatt != null) {
            // A rejected connect request closes the session at once, marking it failed.
            if (gatt.connect()) {
                log.d("Gatt Connection Requested for " + address);
            } else {
                log.e("Gatt Connection Rejected.");
                BluetoothScanner.getInstance().scheduleIntrospections();
                failed = true;
                closeGatt(gatt);
            }
        }

        // Scheduled even after an immediate close; closeGatt has already run and the watchdog
        // returns at once because the state is CLOSE.
        AsyncExecutor.getInstance().schedule(watchdog, 15, TimeUnit.SECONDS, true);
    }

    /**
     * Meant to be called after the session is finished, since it reads fields set by the
     * callbacks.
     */
    public NADeviceImpl getIntrospectedDevice() {

        boolean gotId = deviceId != null;
        boolean gotApp = appId != null;

        // A peer is cached only when id and appId were both read or both missed. A session that
        // read one but not the other is treated as partial and is not cached.
        if (!failed && gotId == gotApp) {
            DeviceCaches.getInstance().cachePeer(address, deviceName, deviceId, appId, rssi, isAppIdAccepted(), service);
        }

        NADeviceImpl device = null;
        // A device is built only for a peer with an id and an accepted app id. Any message it
        // sent is delivered only in that case.
        if (deviceId != null && isAppIdAccepted()) {

            // An id of "" from a zero nauid length still passes the null check above.
            device = NADeviceImpl.getOrBuild(NADeviceType.BRIVOVAN, deviceName, deviceId, address, appId, infoData);

            if (messageData != null) {
                NotificationDispatcher.getInstance().notifyMessageReceived(device, messageData);
            }
        }

        log.d("Returning Introspected Device: ", device);
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public String getAddress() {
        return address;
    }

    public boolean isFailed() {
        return failed;
    }

    public int incrementFailureCount() {
        return ++failureCount;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        // Connection starts service discovery; any throwable from that step closes the session as
        // failed.
        if (newState == BluetoothProfile.STATE_CONNECTED) {

            log.d("Connected to GATT server.");

            try {
                state = GattState.DISCOVER_SERVICES;
                runState(gatt);
            } catch (Throwable e) {
                log.e("Caught throwable:", e);
                closeGatt(gatt);
                failed = true;
            }

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A disconnect at any stage, even after a normal close, marks the session failed.
            log.d("Disconnected from GATT server.");
            closeGatt(gatt);
            failed = true;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        log.d("Services discovered: ", status == BluetoothGatt.GATT_SUCCESS, "status is " + status);

        // CONNECT serves as a marker: if no matching service moves the state on, the check below
        // closes the session.
        state = GattState.CONNECT;

        if (status == BluetoothGatt.GATT_SUCCESS) {

            List<BluetoothGattService> services = gatt.getServices();

            log.d("Device has services: ", services.size());

            int serviceCount = services.size();
            for (int serviceIndex = 0; serviceIndex < serviceCount; serviceIndex++) {

                BluetoothGattService gattService = services.get(serviceIndex);
                int acceptedCount = acceptedIds.size();

                for (int idIndex = 0; idIndex < acceptedCount; idIndex++) {

                    // Only the first service whose UUID equals an accepted id is used; later
                    // matches are ignored.
                    if (acceptedIds.get(idIndex).equalsIgnoreCase(gattService.getUuid().toString())) {
                        handleService(gatt, gattService);

                        // Just want to handle the first matching service.
                        return;
                    }
                }
            }

            // Reached only when no service matched.
            this.service = null;

        } else {
            log.w("Unable to read services: ", address);
            failed = true;
        }

        // A read error also ends here, because the state is still CONNECT.
        if (state == GattState.CONNECT) {

            // Didn't find anything of interest.
            log.d("No services of interest.");
            // Example: discovery succeeds but no service matches, so failed is false and the peer
            // can still be cached with no id and no app id.
            failed = status != BluetoothGatt.GATT_SUCCESS;
            closeGatt(gatt);
        }
    }

    /**
     * The characteristic set decides the protocol: a write-nauid characteristic starts the write
     * chain, otherwise a deprecated nauid characteristic starts the older read chain.
     */
    private void handleService(BluetoothGatt gatt, BluetoothGattService gattService) {

        log.d("Found BrivoVan Service!");

        service = gattService;

        // Pick the protocol version by which characteristics the service offers.
        if (gattService.getCharacteristic(writeNauidUuid) != null) {
            // If neither characteristic exists, state becomes CLOSE and runState below closes the
            // GATT.
            state = controlWriteState;
        } else if (gattService.getCharacteristic(readDeprecatedNauidUuid) != null) {
            state = deprecatedNauidReadState;
        } else {
            log.w("Unable to find BrivoVan characteristics.");
            state = GattState.CLOSE;
        }

        runState(gatt);
    }

    /**
     * A read result outside a READ state, or for a different characteristic, ends the session as
     * failed.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        if (state.accessType != GattAccessType.READ) {
            log.w("Didn't expect to be reading now: ", state);
            failed = true;
            closeGatt(gatt);
        } else if (checkCharacteristic(gatt, characteristic)) {
            // handleReadResult moves the state on or to CLOSE, and runState then issues the next
            // request or closes.
            handleReadResult(gatt, characteristic, status);
            runState(gatt);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        if (state.accessType != GattAccessType.WRITE) {
            log.w("Didn't expect to be writing now: ", state);
            failed = true;
            closeGatt(gatt);
        } else if (checkCharacteristic(gatt, characteristic)) {
            handleWriteResult(gatt, characteristic, status);
            runState(gatt);
        }
    }

    /**
     * A failed RSSI read is logged and the chain continues, keeping the RSSI given at
     * construction.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int remoteRssi, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.rssi = remoteRssi;
            advance(gatt);
        } else {
            log.d("Failed reading rssi. Going to next.");
            advance(gatt);
        }
    }

    /**
     * Compares against the current state's UUID, so results must arrive in the order the chain
     * requested them.
     */
    private boolean checkCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        if (!characteristic.getUuid().equals(state.uuid)) {
            log.w("Got result on wrong characteristic: ", characteristic.getUuid(), state);
            failed = true;
            closeGatt(gatt);
            return false;
        }

        return true;
    }

    /**
     * On success stores the value for the current state and moves to nextState; any failure status
     * sets CLOSE without setting failed.
     */
    private void handleReadResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {

            log.d("Read completed for: ", state);

            switch (state) {
                case READ_NAME:
                    deviceName = characteristic.getStringValue(0);
                    break;

                case READ_NAUID:
                    // Example: a value of "abc" gives the id "NAabc".
                    deviceId = "NA" + characteristic.getStringValue(0);
                    break;

                case READ_APP_ID:
                    appId = characteristic.getStringValue(0);
                    break;

                case READ_MESSAGE:
                    messageData = characteristic.getValue();
                    break;

                case READ_INFO:
                    infoData = characteristic.getValue();
                    break;

                case READ_CONTROL:
                    // Read the control field: header, three reserved bytes, a value and the value lengths.
                    try {
                        // Layout, big-endian: header byte, three ignored bytes, a 4-byte value,
                        // then six 2-byte lengths, 20 bytes in all; a shorter value throws
                        // EOFException and ends the session.
                        byte[] controlData = characteristic.getValue();
                        ByteArrayInputStream bais = new ByteArrayInputStream(controlData);
                        DataInputStream dis = new DataInputStream(bais);
                        // The length order matches buildControlData: name, nauid, rssi, info, app
                        // id, message.
                        controlHeaderRead = dis.readByte();
                        dis.readByte();
                        dis.readByte();
                        dis.readByte();
                        controlValueRead = dis.readInt();
                        nameLength = dis.readShort();
                        nauidLength = dis.readShort();
                        rssiLength = dis.readShort();
                        infoLength = dis.readShort();
                        appIdLength = dis.readShort();
                        messageLength = dis.readShort();
                        dis.close();
                    } catch (IOException e) {
                        log.e("Error reading READ_CONTROL ", e);
                        state = GattState.CLOSE;
                        return;
                    }
                    break;

                // Deprecated:
                case READ_DEPRECATED_NAME:
                    deviceName = characteristic.getStringValue(0);
                    break;

                case READ_DEPRECATED_NAUID:
                    // The raw nauid bytes become a lowercase hex string behind the "NA" prefix.
                    deviceId = "NA" + DeviceIdFactory.toHexString(characteristic.getValue()).toLowerCase(Locale.US);
                    break;

                case READ_DEPRECATED_INFO:
                    infoData = characteristic.getValue();
                    break;

                default:
                    log.e("Unexpected read of characteristic: ", state);
                    throw new RuntimeException();
            }

            // Reached only by the value cases above; the control parse error returns early with
            // CLOSE.
            state = state.nextState;

        } else {

            log.d("Failed reading: ", state);
            state = GattState.CLOSE;
        }
    }

    /**
     * On success moves to the next step, or for messages dequeues the written one first; any
     * failure status sets CLOSE.
     */
    private void handleWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {

            log.d("Write completed for: ", state);

            switch (state) {

                case WRITE_INFO:
                case WRITE_APP_ID:
                case WRITE_CONTROL:
                case WRITE_ANOTHER_CONTROL:
                case WRITE_NAUID:
                case WRITE_NAME:
                case WRITE_RSSI:
                    state = state.nextState;
                    break;

                case WRITE_DEPRECATED_MESSAGE:
                    // The written message is dropped without setFinished; while more remain the
                    // state stays put so runState writes the next one to the same characteristic.
                    List<NAMessageImpl> messages = MessageQueue.getInstance().getMessages(address);
                    messages.remove(0);
                    if (messages.size() == 0) {
                        state = state.nextState;
                    }
                    break;

                case WRITE_MESSAGE:
                case WRITE_ANOTHER_MESSAGE:
                    // The head of the queue is the message just written by buildWriteData.
                    List<NAMessageImpl> messagesRemaining = MessageQueue.getInstance().getMessages(address);
                    NAMessageImpl writtenMessage = messagesRemaining.remove(0);
                    writtenMessage.setFinished();
                    if (messagesRemaining.size() == 0) {
                        // Go to the next normal state
                        state = state.nextState;
                    } else {
                        // Run Write Control next.
                        state = GattState.WRITE_ANOTHER_CONTROL;
                    }
                    break;

                default:
                    log.e("Unexpected write characteristic: ", state);
                    throw new RuntimeException();
            }

        } else {

            log.d("Failed writing: ", state);
            state = GattState.CLOSE;
        }

    }

    /**
     * Example: a 3-byte name, a 6-byte nauid, "-60" as rssi, 2 info bytes, a 36-byte app id and no
     * message give the lengths 3, 6, 3, 2, 36, -1 after the 8-byte header and value.
     */
    private byte[] buildControlData() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeByte(controlHeader);
        dos.writeByte(0);
        dos.writeByte(0);
        dos.writeByte(0);
        dos.writeInt(controlValue);
        writeLength(GattState.WRITE_NAME, dos);
        writeLength(GattState.WRITE_NAUID, dos);
        writeLength(GattState.WRITE_RSSI, dos);
        writeLength(GattState.WRITE_INFO, dos);
        writeLength(GattState.WRITE_APP_ID, dos);
        writeLength(GattState.WRITE_MESSAGE, dos);
        dos.flush();
        byte[] result = baos.toByteArray();
        dos.close();
        return result;
    }

    /**
     * Builds the data each later write will send, so the lengths match those writes; -1 marks a
     * value with nothing to send.
     */
    private void writeLength(GattState toFetch, DataOutputStream dos) throws IOException {
        byte[] dataToFetch = buildWriteData(toFetch);
        if (dataToFetch != null) {
            dos.writeShort(dataToFetch.length);
        } else {
            dos.writeShort(-1);
        }
    }

    /**
     * Returns the bytes to send for a write state, or null when there is nothing to write; strings
     * are sent as UTF-8.
     */
    private byte[] buildWriteData(GattState toWrite) {

        byte[] writeValue = null;
        String stringValue = null;

        switch (toWrite) {

            // Write States:
            case READ_DEPRECATED_INFO:
            case WRITE_INFO:
                writeValue = NAPlatform.get(context).getInfo();
                if (writeValue == null) {
                    // An absent info value is sent as a single "-" byte, so info is always
                    // written.
                    writeValue = "-".getBytes();
                }
                break;

            case WRITE_APP_ID:
                stringValue = NAPlatform.get(context).getAppId();
                break;

            case WRITE_CONTROL:
            case WRITE_ANOTHER_CONTROL:

                try {
                    writeValue = buildControlData();
                } catch (IOException e) {
                    log.e("Error generating WRITE_CONTROL data.", e);
                    failed = true;
                    writeValue = null;
                    state = GattState.CLOSE;
                }

                break;

            case WRITE_RSSI:
                stringValue = String.valueOf(rssi);
                break;

            case READ_DEPRECATED_NAUID:
            case WRITE_NAUID:
                // Drops the first two characters; the reading side adds "NA" to what it reads.
                stringValue = NAPlatform.get(context).getBrivoVanId().substring(2);
                break;

            case READ_DEPRECATED_NAME:
            case WRITE_NAME:
                stringValue = NAPlatform.get(context).getFriendlyName();
                break;

            // The first queued message is written; it is removed once the write completes.
            case WRITE_MESSAGE:
            case WRITE_ANOTHER_MESSAGE:

                log.d("Getting messages for: ", deviceId);

                // Only the first queued message is returned; it stays queued until its write
                // completes.
                List<NAMessageImpl> messages = MessageQueue.getInstance().getMessages(address);
                if (messages != null && !messages.isEmpty()) {
                    writeValue = messages.get(0).getData();
                }

                break;

            case WRITE_DEPRECATED_MESSAGE:

                log.d("Getting messages for: ", deviceId);

                List<NAMessageImpl> deprecatedMessages = MessageQueue.getInstance().getMessages(address);
                if (deprecatedMessages != null && !deprecatedMessages.isEmpty()) {
                    writeValue = deprecatedMessages.get(0).getData();
                }

                break;

            default:
                log.e("Request to write unexpected value: ", state);
                failed = true;
                throw new RuntimeException("Request to write unexpected value: " + state);
        }

        // A string value is used only when no bytes were produced.
        if (writeValue == null && stringValue != null) {

            try {
                log.d("Writing string value: ", stringValue);
                writeValue = stringValue.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.e("Strange. No UTF8.", e);
                failed = true;
                throw new RuntimeException("No UTF8!");
            }

        } else {

            if (writeValue != null) {
                log.d("Writing byte[] value of length:", writeValue.length);
            } else {
                log.d("Nothing to write.");
            }
        }

        return writeValue;
    }

    /**
     * Issues the request for the current state; the callbacks call back here after each result, so
     * the chain moves one request at a time.
     */
    private void runState(BluetoothGatt gatt) {

        lastActivityTime = System.currentTimeMillis();

        log.d("Running state: ", state);

        switch (state.accessType) {

            case READ:
                requestRead(gatt, state.uuid);
                break;

            case WRITE:
                // Null means nothing to write, such as an empty message queue, so the step is
                // skipped.
                byte[] toWrite = buildWriteData(state);
                if (toWrite != null) {
                    requestWrite(gatt, state.uuid, toWrite);
                } else {
                    log.d("No message to write. Moving to next.");
                    advance(gatt);
                }
                break;

            case SPECIAL:

                switch (state) {

                    case CLOSE:
                        closeGatt(gatt);
                        break;

                    case DISCOVER_SERVICES:
                        discoverServices(gatt);
                        break;

                    case READ_RSSI_DEPRECATED:
                        readRssi(gatt, state);
                        break;

                    default:
                        log.e("Request to run unexpected special state: ", state);
                        throw new RuntimeException("Request to run unexpected special state: " + state);
                }

                break;
        }
    }

    /**
     * Results arrive in onServicesDiscovered; failure to start closes the session as failed.
     */
    private void discoverServices(BluetoothGatt gatt) {

        state = GattState.DISCOVER_SERVICES;

        if (gatt.discoverServices()) {
            log.d("Services Discovery Started.");
        } else {
            log.e("Service Discovery Failed.");
            failed = true;
            closeGatt(gatt);
        }
    }

    /**
     * On failure to start, marks the session failed but still moves to the next step.
     */
    private void readRssi(BluetoothGatt gatt, GattState readRssiState) {

        this.state = readRssiState;

        if (gatt.readRemoteRssi()) {
            log.d("Read Remote RSSI.");
        } else {
            log.d("Failed to read Remote RSSI.");
            failed = true;
            advance(gatt);
        }
    }

    /**
     * Skipped reads and missing characteristics both advance without marking failure; only a
     * rejected read request sets failed.
     */
    private void requestRead(BluetoothGatt gatt, UUID uuid) {

        // The lengths from the control field let us skip reads of values
        // that are known to be empty.

        if (canRead()) {

            log.d("Requesting read of: ", uuid);

            // Looks up by the state's UUID, which equals the uuid argument in every caller.
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(state.uuid);

            if (characteristic != null) {
                if (gatt.readCharacteristic(characteristic)) {
                    log.d("Read Requested.");
                } else {
                    log.w("Read Characteristic failed.");
                    failed = true;
                    advance(gatt);
                }
            } else {
                log.d("Characteristic missing. Moving to next.");
                advance(gatt);
            }

        } else {
            log.d("Control said we can skip reading.");
            advance(gatt);
        }
    }

    /**
     * Before the control read, every length is zero, so nameLength > 0 is false and the value
     * reads would be skipped. A length of -1 also skips the read, but leaves the value null. Only
     * 0 stores an empty value, and for the id that empty value still counts as having an id.
     */
    private boolean canRead() {
        // States without a case here, such as the deprecated reads and READ_CONTROL, are always
        // read.
        boolean doRead = true;

        switch (state) {
            case READ_NAME:
                if (nameLength == 0) {
                    // no name to read.
                }
                doRead = nameLength > 0;
                break;

            case READ_NAUID:
                if (nauidLength == 0) {
                    deviceId = "";
                }
                doRead = nauidLength > 0;
                break;

            case READ_MESSAGE:
                if (messageLength == 0) {
                    messageData = new byte[0];
                }
                doRead = messageLength > 0;
                break;

            case READ_INFO:
                if (infoLength == 0) {
                    infoData = new byte[0];
                }
                doRead = infoLength > 0;
                break;

            case READ_APP_ID:
                if (appIdLength == 0) {
                    appId = "";
                }
                doRead = appIdLength > 0;
                break;
        }
        return doRead;
    }

    /**
     * Writes only while advertising; missing characteristics are skipped without failure, while a
     * rejected write sets failed and moves on.
     */
    private void requestWrite(BluetoothGatt gatt, UUID uuid, byte[] data) {

        if (advertising) {

            log.d("Attempting to write: ", uuid);

            BluetoothGattCharacteristic writeChar = service.getCharacteristic(uuid);

            if (writeChar != null) {

                writeChar.setValue(data);
                writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                if (gatt.writeCharacteristic(writeChar)) {
                    log.d("Write Requested of: ", data);
                } else {
                    log.e("Error writing value.");
                    failed = true;
                    advance(gatt);
                }

            } else {
                log.w("Characteristic missing. Moving to next.");
                advance(gatt);
            }

        } else {
            log.d("Not Advertising. Skipping write: ", state);
            advance(gatt);
        }
    }

    /**
     * Moves one step and runs it; repeated skips recurse through runState until a request is
     * issued or CLOSE is reached.
     */
    private void advance(BluetoothGatt gatt) {
        state = state.nextState;
        runState(gatt);
    }

    /**
     * Disconnects and closes the GATT, then under the session's lock marks it CLOSE, cancels the
     * watchdog and wakes any thread waiting on this object.
     */
    private void closeGatt(BluetoothGatt gatt) {

        log.d("Closing GATT connection.");

        try {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        } finally {

            // Always mark the session closed and wake waiters, even if closing threw.

            log.d("Locking to notify gatt closed.");
            // Runs in finally so the state and wake-up happen even if disconnect or close throws.
            synchronized (this) {
                log.d("Notifying done with Gatt.");
                this.state = GattState.CLOSE;
                AsyncExecutor.getInstance().unschedule(this.watchdog);
                this.notifyAll();
            }
        }

        log.d("Completed GATT close.");
    }

    /**
     * Characteristic UUIDs of the current protocol; the GattState constants read these when that
     * enum is initialized.
     */
    private final static UUID writeAppIdUuid = UUID.fromString("444E4241-0000-4000-8005-4E6577416572");
    private final static UUID writeNameUuid = UUID.fromString("444E4241-0000-4000-8000-4E6577416572");
    private final static UUID writeNauidUuid = UUID.fromString("444E4241-0000-4000-8001-4E6577416572");
    private final static UUID writeRssiUuid = UUID.fromString("444E4241-0000-4000-8002-4E6577416572");
    private final static UUID readMessageUuid = UUID.fromString("444E4241-0000-4000-8003-4E6577416572");
    private final static UUID writeInfoUuid = UUID.fromString("444E4241-0000-4000-8004-4E6577416572");
    private final static UUID writeControlUuid = UUID.fromString("444E4241-0000-4000-8020-4E6577416572");
    private final static UUID readNameUuid = UUID.fromString("444E4241-0000-4000-8010-4E6577416572");
    private final static UUID readNauidUuid = UUID.fromString("444E4241-0000-4000-8011-4E6577416572");
    private final static UUID writeMessageUuid = UUID.fromString("444E4241-0000-4000-8013-4E6577416572");
    private final static UUID readInfoUuid = UUID.fromString("444E4241-0000-4000-8014-4E6577416572");
    private final static UUID readAppIdUuid = UUID.fromString("444E4241-0000-4000-8015-4E6577416572");
    private final static UUID readControlUuid = UUID.fromString("444E4241-0000-4000-8021-4E6577416572");

    // Deprecated protocol characteristics:
    private final static UUID readDeprecatedNauidUuid = UUID.fromString("da44a57b-1b1b-4689-840d-9ab5f10418d3");
    private final static UUID readDeprecatedNameUuid = UUID.fromString("1cacd7e2-2484-491f-9529-9a8e8797556f");
    private final static UUID readDeprecatedInfoUuid = UUID.fromString("246f4616-b3fb-4507-9659-53761207784b");
    private final static UUID writeDeprecatedMessageUuid = UUID.fromString("0f605e18-e7cc-4218-9b91-7281105bdb78");

    /**
     * Entry states chosen by handleService for the current and older protocols.
     */
    private final static GattState controlWriteState = GattState.WRITE_CONTROL;
    private final static GattState deprecatedNauidReadState = GattState.READ_DEPRECATED_NAUID;
}
