/*
 * Builds the messaging client and its authentication provider once, through a flavor, and
 * registers the provider as the client's authentication listener. It also keeps the sync,
 * new-message and new-conversation callbacks. Events fed in through onAfterSync, onNewConversation
 * and onNewMessage fan out through post: a null callback is skipped, and the callback runs inline
 * when the caller is already on the main thread and through a handler otherwise. init must run
 * before getPicasso or getApplication, which read the instance with no null check.
 */
package io.networkd.domain.vendor.layer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerSyncListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The process-wide messaging state: the client, its authentication provider, the image loader and the
 * listeners that hear of syncs, new messages and new conversations. Listeners are called on the main thread.
 */
public class AtlasManager {

    /** Operation types passed to {@link Callback#onSuccessAtlasOperation(int, String)}. */
    public static final int AUTHENTICATED = 1;
    public static final int DEAUTHENTICATED = 2;
    public static final int SYNCED = 3;
    /**
     * NEW_MESSAGE and NEW_CONVERSATION double as the content types that
     * AtlasHandler.synchronizeContent waits for; no constant uses 4.
     */
    public static final int NEW_MESSAGE = 5;
    public static final int NEW_CONVERSATION = 6;

    private static AtlasManager instance;

    private final Application application;
    private final Flavor flavor;
    private final LayerClient layerClient;
    private final AuthenticationProvider authenticationProvider;
    private final Picasso picasso;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The map keeps insertion order, so sync callbacks are posted in registration order; a key
     * registered again keeps its first position.
     */
    private final Map<String, Callback> syncListeners = new LinkedHashMap<>();
    private Callback newMessageListener;
    private Callback newConversationListener;
    private boolean authSync;

    private AtlasManager(Application application) {
        this.application = application;
        flavor = new AtlasFlavor();
        // A flavor may return null here, and getLayerClient passes that null on.
        layerClient = flavor.generateLayerClient(application, new LayerClient.Options());
        authenticationProvider = flavor.generateAuthenticationProvider(application);
        if (layerClient != null) {
            // The provider hears the client's challenges only after this registration, which init
            // completes before any authenticate call can reach the client.
            layerClient.registerAuthenticationListener(authenticationProvider);
        }
        picasso = new Picasso.Builder(application).build();
    }

    public static void init(Application application) {
        // Calling init again replaces the instance with a new client and provider, and all
        // listeners registered so far are lost.
        instance = new AtlasManager(application);
    }

    public static AtlasManager getInstance() {
        return instance;
    }

    public static LayerClient getLayerClient() {
        // This is the only static accessor that tolerates init not having run, returning null.
        return instance == null ? null : instance.layerClient;
    }

    public static Picasso getPicasso() {
        return instance.picasso;
    }

    public static Application getApplication() {
        return instance.application;
    }

    String getLayerAppId() {
        return flavor.getLayerAppId();
    }

    AuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
    }

    public void setAuthSync(boolean authSync) {
        this.authSync = authSync;
    }

    /**
     * @return true once the first sync after authentication has finished
     */
    public boolean isAuthSync() {
        return authSync;
    }

    /** Registering again under the same key replaces the earlier listener. */
    public void registerSyncListener(String key, Callback callback) {
        syncListeners.put(key, callback);
    }

    public void registerNewMessageListener(Callback callback) {
        newMessageListener = callback;
    }

    public void registerNewConversationListener(Callback callback) {
        newConversationListener = callback;
    }

    public void onAfterSync(LayerSyncListener.SyncType syncType) {
        // authSync is set before posting so that listeners already see isAuthSync as true.
        authSync = true;
        // A copy is iterated because on the main thread callbacks run inline and may register
        // further listeners while the loop runs.
        for (final Callback callback : new ArrayList<>(syncListeners.values())) {
            post(callback, SYNCED, syncType.name());
        }
    }

    public void onNewConversation(String conversationId) {
        post(newConversationListener, NEW_CONVERSATION, conversationId);
    }

    public void onNewMessage(String conversationId) {
        post(newMessageListener, NEW_MESSAGE, conversationId);
    }

    void post(final Callback callback, final int type, final String message) {
        // Events that arrive before a listener registers are dropped, not queued.
        if (callback == null) return;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccessAtlasOperation(type, message);
            }
        });
    }

    /**
     * Unlike post, this needs a non-null callback; a null one fails when the runnable runs.
     */
    void postError(final Callback callback, final String error) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before the calling method returns; on other threads
        // it is queued for the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public interface Callback {
        void onSuccessAtlasOperation(int type, String message);

        void onError(String error);
    }

    public interface Flavor {
        String getLayerAppId();

        LayerClient generateLayerClient(Context context, LayerClient.Options options);

        AuthenticationProvider generateAuthenticationProvider(Context context);
    }
}
