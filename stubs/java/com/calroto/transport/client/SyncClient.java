// Stand-in for the messaging SDK's sync client interface: fetches a stream's metadata.
package com.calroto.transport.client;

import com.calroto.transport.thrift.sync.StreamMetadata;

import java.util.UUID;

public interface SyncClient {
    /** A full snapshot when timestamp is null, else the changes since timestamp. */
    StreamMetadata getStreamMetadata(UUID streamId, Long timestamp) throws Exception;
}
