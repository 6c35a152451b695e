package com.brivovan.sdk.proximity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.nio.ByteBuffer;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** A platform peer as the SDK's GATT client meets it: its LE advertisement and its GATT service. */
public final class GattPeer {

    /**
     * Both the advertisement and the peer's GATT service carry this UUID.
     */
    public static final String SERVICE = "00000000-FFFF-4FFA-8FFF-4E6577416572";

    /** An LE advertisement listing one 128-bit service, least significant byte first. */
    public static byte[] advertisement(String serviceUuid) {
        UUID id = UUID.fromString(serviceUuid);
        // The 16 UUID bytes, most significant first.
        ByteBuffer uuid = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        // 31 bytes is the legacy advertisement payload size. Bytes after the one structure stay
        // zero.
        byte[] record = new byte[31];
        // This length byte counts the type byte and the 16 UUID bytes: 1 + 16 = 17. record[1] is
        // the structure's type byte.
        record[0] = 17;
        record[1] = 0x07;
        // The UUID is reversed, so byte 15 lands at record[2] and byte 0 at record[17].
        for (int i = 0; i < 16; i++) record[2 + i] = uuid.get(15 - i);
        return record;
    }

    /**
     * Answers GATT connections to the device as a peer with that id and name does, holding the message (or null) for
     * its caller; what the caller writes stays in the returned service's characteristics.
     */
    public static BluetoothGattService answerGatt(BluetoothDevice device, String nauid, String name, byte[] message) {
        // A plain Stack passes every callback but disconnections straight through.
        return answerGatt(device, nauid, name, message, new Stack());
    }

    /** As above, with the stack's callbacks to the caller going through stack. */
    public static BluetoothGattService answerGatt(BluetoothDevice device, String nauid, String name, byte[] message, final Stack stack) {
        final BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // There are 8 zero bytes, then six big-endian shorts (12 bytes): the name, nauid and
        // SERVICE lengths, two -1s, and the message length or -1 with no message. The last 4 of
        // the 24 bytes stay zero. Lengths count chars, which equal the written bytes for the ASCII
        // text the tests use.
        ByteBuffer control = ByteBuffer.allocate(24).put(new byte[8]).putShort((short) name.length()).putShort((short) nauid.length())
                .putShort((short) -1).putShort((short) -1).putShort((short) SERVICE.length()).putShort((short) (message == null ? -1 : message.length));
        characteristic(service, "8001", new byte[0]); // present when the peer speaks the current protocol
        characteristic(service, "8013", new byte[0]); // the caller's message to the peer
        characteristic(service, "8021", control.array());
        characteristic(service, "8011", nauid.getBytes());
        characteristic(service, "8010", name.getBytes());
        characteristic(service, "8015", SERVICE.getBytes());
        characteristic(service, "8003", message);
        // This runs on every connection to the device. It adds the service and puts stack between
        // the shadow and the caller's callback.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            stack.session = shadowOf(gatt).getGattCallback();
            // With stack installed, a test's Stack subclass can delay, alter or drop what reaches
            // the caller.
            shadowOf(gatt).setGattCallback(stack);
        });
        return service;
    }

    /** The Bluetooth stack between the peer and the caller's GATT callback (the session of the one connection). */
    public static class Stack extends BluetoothGattCallback {
        BluetoothGattCallback session;

        // the stack reports a disconnection later, and never after close(); the shadow reports it at once
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) session.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            session.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            session.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            session.onCharacteristicWrite(g, c, status);
        }
    }

    public static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String code) {
        // This uses the same UUID pattern as the builder below. getCharacteristic gives null for a
        // code the service lacks.
        return service.getCharacteristic(UUID.fromString("444E4241-0000-4000-" + code + "-4E6577416572"));
    }

    private static void characteristic(BluetoothGattService service, String code, byte[] value) {
        // Read and write both, so the caller can read the peer's values and the test can read back
        // what the caller wrote.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("444E4241-0000-4000-" + code + "-4E6577416572"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(value);
        service.addCharacteristic(c);
    }
}
