// Stand-in for the messaging SDK's stored metadata row: one key of an owner's metadata.
package com.calroto.sdk.internal.persistence.model;

import com.calroto.sdk.internal.util.Metadata;

import java.util.List;

public class MetadataRecord {
    public enum OwnerType {
        STREAM,
        EVENT
    }

    public enum Scope {
        SYNCABLE_METADATA,
        LOCAL_METADATA
    }

    private OwnerType ownerType;
    private Long ownerId;
    private Scope scope;
    private String key;
    private String value;
    private Long timestamp;
    private boolean deleted;

    /** The values of the records that are not deleted. */
    public static Metadata.ValueMap toValueMap(List<MetadataRecord> records) {
        Metadata.ValueMap map = new Metadata.ValueMap();
        for (MetadataRecord record : records) {
            if (!record.deleted) map.putValue(record.key, new Metadata.Value(record.value, record.timestamp));
        }
        return map;
    }

    public void setOwnerType(OwnerType ownerType) {
        this.ownerType = ownerType;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
