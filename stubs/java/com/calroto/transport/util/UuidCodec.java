// Stand-in for the messaging SDK's UUID codec: a UUID as 16 big-endian bytes and back.
package com.calroto.transport.util;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class UuidCodec {
    private UuidCodec() {
    }

    public static UUID toUuid(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    public static byte[] fromUuid(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }
}
