/*
 * Extends the thrift sync Event with local bookkeeping: the row id the event is stored under, the
 * row id and UUID of its stream, and a UUID view of its raw client id. equals, hashCode and
 * toString include these extra fields, so the same event with different database ids gives unequal
 * records.
 */
package com.calroto.transport.client;

import com.calroto.transport.thrift.sync.Event;
import com.calroto.transport.util.UuidCodec;

import java.util.UUID;

/**
 * Sync event with its local database and stream bookkeeping.
 */
public class EventRecord extends Event {
    /**
     * Null when built through the no-argument or Event-only constructors.
     */
    private Long databaseId;
    private Long streamDatabaseId;
    private UUID streamId;

    public EventRecord(Long databaseId) {
        this.databaseId = databaseId;
    }

    /**
     * The cast selects EventRecord(Long) over EventRecord(Event), since a bare null matches both
     * and would not compile.
     */
    public EventRecord() {
        this((Long) null);
    }

    /**
     * Copies the given Event's fields through Event's copy constructor before the database id is
     * added.
     */
    public EventRecord(Long databaseId, Event event) {
        super(event);
        this.databaseId = databaseId;
    }

    public EventRecord(Event event) {
        this(null, event);
    }

    public Long getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public Long getStreamDatabaseId() {
        return streamDatabaseId;
    }

    public void setStreamDatabaseId(Long streamDatabaseId) {
        this.streamDatabaseId = streamDatabaseId;
    }

    public UUID getStreamId() {
        return streamId;
    }

    public void setStreamId(UUID streamId) {
        this.streamId = streamId;
    }

    public UUID getClientId() {
        // clientId is optional and may not be set/provided
        return isSetClientId() ? UuidCodec.toUuid(getRawClientId()) : null;
    }

    /**
     * Null is stored as a null raw id without calling UuidCodec; otherwise the UUID is encoded,
     * the reverse of getClientId.
     */
    public void setClientId(UUID clientId) {
        setRawClientId(clientId == null ? null : UuidCodec.fromUuid(clientId));
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof EventRecord)) return false;
        // Event's own fields are compared first, then the three local fields, where two nulls
        // count as equal.
        if (!super.equals(object)) return false;

        EventRecord that = (EventRecord) object;

        if (databaseId != null ? !databaseId.equals(that.databaseId) : that.databaseId != null) return false;
        if (streamDatabaseId != null ? !streamDatabaseId.equals(that.streamDatabaseId) : that.streamDatabaseId != null) return false;
        return !(streamId != null ? !streamId.equals(that.streamId) : that.streamId != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (databaseId != null ? databaseId.hashCode() : 0);
        result = 31 * result + (streamDatabaseId != null ? streamDatabaseId.hashCode() : 0);
        result = 31 * result + (streamId != null ? streamId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The client id is printed through getClientId, so it appears as a UUID.
        return "Event{" +
                "mDatabaseId=" + databaseId +
                ", clientId=" + (getClientId() != null ? getClientId().toString() : "null") +
                ", mStreamDatabaseId=" + streamDatabaseId +
                ", mStreamId=" + streamId +
                "} extends " + super.toString();
    }
}
