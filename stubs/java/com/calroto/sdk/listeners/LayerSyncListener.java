// Stand-in for the messaging SDK's sync listener; called on the main thread around each sync.
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import java.util.List;

public interface LayerSyncListener {
    /** HISTORIC is a client's first sync after authentication, NORMAL every later one. */
    enum SyncType {
        HISTORIC,
        NORMAL
    }

    void onBeforeSync(LayerClient client, SyncType syncType);

    void onSyncProgress(LayerClient client, SyncType syncType, int percentComplete);

    void onAfterSync(LayerClient client, SyncType syncType);

    void onSyncError(LayerClient client, List<LayerException> exceptions);
}
