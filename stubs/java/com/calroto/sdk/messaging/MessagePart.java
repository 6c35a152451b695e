// Stand-in for the messaging SDK's MessagePart: one MIME-typed piece of a message, held in memory.
package com.calroto.sdk.messaging;

public class MessagePart {
    private final String mimeType;
    private final byte[] data;

    public MessagePart(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        this.data = data == null ? new byte[0] : data.clone();
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data.clone();
    }

    /** Content is kept in memory, so it is always ready. */
    public boolean isContentReady() {
        return true;
    }
}
