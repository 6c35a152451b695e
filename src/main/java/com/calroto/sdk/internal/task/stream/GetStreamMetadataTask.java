/*
 * Fetches a stream's syncable metadata from the sync server and applies it to the local metadata
 * store. run asks the server for the stream's metadata, optionally since a timestamp. With no
 * timestamp the reply is merged as a full snapshot, removing local keys first and then saving
 * values; otherwise its set and deleted keys are applied as a delta. After storing, the reply's
 * timestamp is recorded for the stream. A failed fetch, or a LayerException while storing, is
 * logged and reported as a TaskError, and run returns null.
 */
package com.calroto.sdk.internal.task.stream;

import com.calroto.core.task.Task;
import com.calroto.core.task.TaskError;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.internal.persistence.model.MetadataRecord;
import com.calroto.sdk.internal.task.sync.store.MetadataStore;
import com.calroto.sdk.internal.util.Log;
import com.calroto.sdk.internal.util.Metadata;
import com.calroto.transport.client.Stream;
import com.calroto.transport.client.SyncClient;
import com.calroto.transport.thrift.sync.StreamMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GetStreamMetadataTask extends Task<Void, StreamMetadata> {

    private static final Log.Tag TAG = Log.tag(GetStreamMetadataTask.class);

    private final Stream stream;
    /**
     * Null selects the full-snapshot merge path in run; any value selects the delta path.
     */
    private final Long timestamp;
    private final SyncClient syncClient;
    private final MetadataStore metadataStore;

    public GetStreamMetadataTask(Stream stream, Long timestamp, SyncClient syncClient, MetadataStore metadataStore) {
        // No task parameter is passed, so run's Void argument is only forwarded into error
        // reports.
        super(null);
        this.stream = stream;
        this.timestamp = timestamp;
        this.syncClient = syncClient;
        this.metadataStore = metadataStore;
    }

    @Override
    protected StreamMetadata run(Void taskParameter) throws Exception {
        if (Log.isTraceEnabled()) {
            Log.trace("GetStreamMetadataTask: Run");
        }
        StreamMetadata md = null;
        try {
            md = syncClient.getStreamMetadata(stream.getStreamId(), timestamp);
        } catch (Exception ex) {
            if (Log.isLoggable(android.util.Log.ERROR)) {
                Log.error(TAG, "Failed to sync metadata for stream ID: " + stream.getStreamId() + ", timestamp: " + timestamp, ex);
            }
            // The failure is reported instead of thrown, so callers see a null result and must
            // check for the reported error.
            reportError(new TaskError(this, taskParameter, ex.getMessage(), ex));
            return null;
        }
        try {
            // Without a timestamp the server sent a full snapshot, otherwise only the changes since then
            if (timestamp == null) {
                // mergeMetadata is called even when md is null, so an empty reply to a full
                // request clears every local key.
                mergeMetadata(md);
            } else if (md != null) {
                storeMetadata(md);
            }
            // The stream's timestamp is written only after storing succeeds, so a LayerException
            // leaves the previously recorded timestamp unchanged.
            if (md != null) {
                metadataStore.setMetadataTimestamp(stream.getStreamId(), md.getTimestamp());
            }
        } catch (LayerException ex) {
            if (Log.isLoggable(android.util.Log.ERROR)) {
                Log.error(TAG, "Failed to sync metadata for stream ID: " + stream.getStreamId() + ", timestamp: " + timestamp, ex);
            }
            reportError(new TaskError(this, taskParameter, ex.getMessage(), ex));
            return null;
        }
        return md;
    }

    // Removes local keys missing from the server snapshot, then stores the snapshot's values
    private void mergeMetadata(StreamMetadata md) {
        // The local view covers only this stream's SYNCABLE_METADATA scope, so keys in other
        // scopes are never compared or removed here.
        Metadata.ValueMap db = MetadataRecord.toValueMap(metadataStore.getMetadata(MetadataRecord.OwnerType.STREAM,
                stream.getLocalId(),
                MetadataRecord.Scope.SYNCABLE_METADATA));

        List<String> deleted;
        Long timestamp;
        // With no snapshot, every local key is marked deleted and stamped with the current time.
        if (md == null) {
            Collection<Metadata.Path> keys = db.keySet();
            deleted = new ArrayList<>(keys.size());
            for (Metadata.Path key : keys) {
                deleted.add(key.toString());
            }
            timestamp = new Date().getTime();
        } else {
            Metadata.ValueMap server = new Metadata.ValueMap();
            // Each server value gets the snapshot's timestamp, or the current time when the reply
            // carries none, so all values in one merge share a single timestamp.
            timestamp = md.isSetTimestamp() ? md.getTimestamp() : new Date().getTime();
            if (md.isSetMetadata() && md.getMetadata() != null) {
                for (Map.Entry<String, String> entry : md.getMetadata().entrySet()) {
                    server.putValue(entry.getKey(), new Metadata.Value(entry.getValue(), timestamp));
                }
            }
            // The keys to delete come from comparing the local map with the server map.
            Collection<Metadata.Path> delSet = Metadata.removedPaths(db, server);
            deleted = new ArrayList<>(delSet.size());
            for (Metadata.Path key : delSet) {
                deleted.add(key.toString());
            }
        }

        if (!deleted.isEmpty()) {
            removeMetadataKeys(timestamp, deleted);
        }
        if (md != null && md.isSetMetadata()) {
            saveMetadataMap(timestamp, md.getMetadata());
        }
    }

    private void storeMetadata(StreamMetadata md) {
        // Saves run before deletions, so a key listed in both the set values and the deleted keys
        // is deleted last.
        Long timestamp = md.getTimestamp();
        if (md.isSetMetadata()) {
            saveMetadataMap(timestamp, md.getMetadata());
        }
        if (md.isSetDeleted()) {
            removeMetadataKeys(timestamp, md.getDeleted());
        }
    }

    private void saveMetadataMap(Long timestamp, Map<String, String> values) {
        // One record is built per entry, all sharing the given timestamp and marked not deleted,
        // then saved in one call; for example, {a:1, b:2} at timestamp 500 yields two records
        // stamped 500.
        List<MetadataRecord> records = new ArrayList<>(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            MetadataRecord metadata = new MetadataRecord();
            metadata.setOwnerType(MetadataRecord.OwnerType.STREAM);
            metadata.setOwnerId(stream.getLocalId());
            metadata.setScope(MetadataRecord.Scope.SYNCABLE_METADATA);
            metadata.setKey(entry.getKey());
            metadata.setValue(entry.getValue());
            metadata.setTimestamp(timestamp);
            metadata.setDeleted(false);
            records.add(metadata);
        }
        metadataStore.saveMetadata(records);
    }

    private void removeMetadataKeys(Long timestamp, Iterable<String> deleted) {
        // Each key is deleted with its own store call, all using the same timestamp.
        for (String del : deleted) {
            metadataStore.deleteMetadata(MetadataRecord.OwnerType.STREAM,
                    stream.getLocalId(),
                    timestamp.longValue(),
                    del,
                    true);
        }
    }
}
