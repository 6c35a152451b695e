// Stand-in for the messaging SDK's wire type of a sync event; only its client id is modelled.
package com.calroto.transport.thrift.sync;

import java.util.Arrays;

public class Event {
    private byte[] clientId;

    public Event() {
    }

    public Event(Event other) {
        clientId = other.clientId == null ? null : other.clientId.clone();
    }

    public boolean isSetClientId() {
        return clientId != null;
    }

    public byte[] getRawClientId() {
        return clientId;
    }

    public void setRawClientId(byte[] clientId) {
        this.clientId = clientId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Event && Arrays.equals(clientId, ((Event) o).clientId);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(clientId);
    }

    @Override
    public String toString() {
        return "Event(clientId:" + (clientId == null ? "null" : clientId.length + " bytes") + ")";
    }
}
