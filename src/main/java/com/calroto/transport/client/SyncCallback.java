package com.calroto.transport.client;

import com.calroto.transport.thrift.identity.IdentityUpdatesResponse;
import com.calroto.transport.thrift.sync.StreamMetadata;

import java.util.List;

/**
 * SyncCallback is a callback interface that is utilized to bubble up the results of a request
 */
public interface SyncCallback {

    /**
     * Returned when an exception occurs while processing the request
     */
    void onError(Exception error);

    /**
     * Returned when events have been received from the server
     */
    void onSync(String clientSyncToken, String lastPollSyncToken, List<EventRecord> records, IdentityChanges identityChanges, StreamMetadata metadata);

    /**
     * Denotes if a specific error type can be retried
     */
    boolean isRetryable(Throwable error);

    /**
     * Callback for identity updates
     */
    void onIdentityUpdated(IdentityUpdatesResponse response);

    /**
     * Returned when the request has completed
     */
    void onComplete();
}
