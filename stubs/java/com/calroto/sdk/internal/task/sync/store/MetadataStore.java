// Stand-in for the messaging SDK's local metadata store interface.
package com.calroto.sdk.internal.task.sync.store;

import com.calroto.sdk.internal.persistence.model.MetadataRecord;

import java.util.List;
import java.util.UUID;

public interface MetadataStore {
    List<MetadataRecord> getMetadata(MetadataRecord.OwnerType ownerType, Long ownerId, MetadataRecord.Scope scope);

    void setMetadataTimestamp(UUID streamId, long timestamp);

    void saveMetadata(List<MetadataRecord> records);

    void deleteMetadata(MetadataRecord.OwnerType ownerType, Long ownerId, long timestamp, String key, boolean syncable);
}
