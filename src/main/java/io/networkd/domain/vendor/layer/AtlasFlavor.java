/*
 * Provides the Layer app id, the LayerClient and the authentication provider to AtlasManager.
 * getLayerAppId caches the resolved id in mLayerAppId for later calls. generateLayerClient builds
 * a client with Firebase Cloud Messaging enabled and attaches two listeners. The sync listener
 * forwards each completed sync to AtlasManager.onAfterSync. The change listener routes each
 * inserted message to onNewConversation or onNewMessage based on its conversation's metadata. All
 * other change types are ignored.
 */
package io.networkd.domain.vendor.layer;

import android.content.Context;
import android.content.SharedPreferences;

import com.calroto.atlas.util.Log;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.changes.LayerChange;
import com.calroto.sdk.changes.LayerChangeEvent;
import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.listeners.LayerChangeEventListener;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;

import java.util.List;

public class AtlasFlavor implements AtlasManager.Flavor {
    private static final String LAYER_APP_ID = "layer:///apps/production/YOUR_LAYER_APP_ID";
    private String mLayerAppId;

    /**
     * Returns the Layer App ID: the cached value if set, else the
     * `LAYER_APP_ID` constant, else the value saved in shared preferences.
     * Returns null if none of them is set.
     *
     * @return Layer App ID
     */
    @Override
    public String getLayerAppId() {
        String layerAppId = null;
        // Once cached, later calls return this value without checking the constant or preferences.
        // setLayerAppId writes only to preferences and never updates this field.
        if (mLayerAppId != null) layerAppId = mLayerAppId;
        else if (AtlasFlavor.LAYER_APP_ID != null) {
            if (Log.isLoggable(Log.VERBOSE))
                Log.v("Using constant `App.LAYER_APP_ID` App ID: " + AtlasFlavor.LAYER_APP_ID);
            mLayerAppId = AtlasFlavor.LAYER_APP_ID;
            layerAppId = mLayerAppId;
        } else {
            // The preferences file and the key are both "layerAppId", matching what setLayerAppId
            // writes.
            SharedPreferences pref = AtlasManager.getApplication().getSharedPreferences("layerAppId", Context.MODE_PRIVATE);
            String appId = pref.getString("layerAppId", null);
            if (appId != null) {
                if (Log.isLoggable(Log.VERBOSE))
                    Log.v("Loaded Layer App ID: " + appId);
                mLayerAppId = appId;
                layerAppId = mLayerAppId;
            }
        }
        return layerAppId;
    }

    /**
     * Sets the user value of the Layer App ID. Will save this to
     * the app's shared preferences, so don't need to set it every time.
     *
     * @param appId Layer App ID
     */
    protected static void setLayerAppId(String appId) {
        // The id is trimmed before saving, so a null appId throws NullPointerException.
        // AtlasManager.getApplication() must return a Context for the preferences to be reached.
        String layerAppId = appId.trim();
        if (Log.isLoggable(Log.VERBOSE)) Log.v("Saving Layer App ID: " + layerAppId);
        SharedPreferences pref = AtlasManager.getApplication().getSharedPreferences("layerAppId", Context.MODE_PRIVATE);
        pref.edit().putString("layerAppId", layerAppId).apply();
    }

    /**
     * Generates the LayerClient using your Layer App ID, adding push capability
     *
     * @param context LayerClient context
     * @return LayerClient with `LAYER_APP_ID`
     */
    @Override
    public LayerClient generateLayerClient(Context context, LayerClient.Options options) {
        String layerAppId = getLayerAppId();
        // A null app id yields a null client, so callers must handle a missing client.
        if (layerAppId == null) return null;
        LayerClient layerClient;
        // The caller's options object is modified in place before the client is created.
        options.useFirebaseCloudMessaging(true);
        layerClient = LayerClient.newInstance(context, layerAppId, options);
        // Each client gets its own new sync and change listener instances, and both forward to the
        // AtlasManager singleton.
        layerClient.registerSyncListener(getLayerSyncListener());
        layerClient.registerEventListener(getEventListener());
        return layerClient;
    }

    private LayerSyncListener getLayerSyncListener() {
        return new LayerSyncListener() {
            @Override
            public void onBeforeSync(LayerClient client, SyncType syncType) {
            }

            @Override
            public void onAfterSync(LayerClient client, SyncType syncType) {
                // Only the end of a sync is forwarded; the before, progress and error callbacks
                // are left empty.
                AtlasManager.getInstance().onAfterSync(syncType);
            }

            @Override
            public void onSyncProgress(LayerClient client, SyncType syncType, int percentComplete) {

            }

            @Override
            public void onSyncError(LayerClient client, List<LayerException> exceptions) {

            }
        };
    }

    private LayerChangeEventListener getEventListener() {
        return new LayerChangeEventListener() {
            @Override
            public void onChangeEvent(LayerChangeEvent event) {
                // Each change in the event is handled in order. Only a MESSAGE insert triggers any
                // action; all other object and change type pairs are no-ops.
                List<LayerChange> changes = event.getChanges();
                for (LayerChange change : changes) {
                    switch(change.getObjectType()) {
                        case MESSAGE:
                            switch(change.getChangeType()) {
                                case INSERT:
                                    // The cast holds because this branch is reached only for
                                    // MESSAGE object types.
                                    Message message = (Message) change.getObject();
                                    Conversation conversation = message.getConversation();
                                    // A conversation without the "conversation_accepted" metadata
                                    // is treated as new.
                                    if (conversation.getMetadata().get("conversation_accepted") == null) {
                                        // The conversation id is passed as its string form.
                                        // onNewMessage is not called for this message.
                                        AtlasManager.getInstance().onNewConversation(conversation.getId().toString());
                                        // go on with the remaining changes of this event
                                        break;
                                    }
                                    else {
                                        // Conversations that have the "conversation_accepted"
                                        // metadata, whatever its value, are reported as new
                                        // messages by conversation id.
                                        AtlasManager.getInstance().onNewMessage(message.getConversation().getId().toString());
                                    }
                                    break;
                                case UPDATE:
                                    break;
                                case DELETE:
                                    break;
                            }
                            break;
                        case CONVERSATION:
                            switch(change.getChangeType()) {
                                case INSERT:
                                    break;
                                case UPDATE:
                                    break;
                                case DELETE:
                                    break;
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Generates the AuthenticationProvider
     *
     * @param context Authentication context
     */
    @Override
    public AuthenticationProvider generateAuthenticationProvider(Context context) {
        // Each call returns a new provider, but they all share one preferences file, so stored
        // credentials carry over between them.
        return new AtlasAuthenticationProvider(context);
    }
}
