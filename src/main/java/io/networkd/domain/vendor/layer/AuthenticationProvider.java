package io.networkd.domain.vendor.layer;

import android.app.Activity;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerAuthenticationListener;

/**
 * Answers the messaging client's authentication events with credentials it keeps.
 *
 * @param <C> the credentials it keeps
 */
public interface AuthenticationProvider<C> extends LayerAuthenticationListener {

    /**
     * @param credentials the credentials to answer challenges with; null forgets them
     */
    AuthenticationProvider<C> setCredentials(C credentials);

    /**
     * Whether credentials are kept to answer the messaging client's challenges.
     */
    boolean hasCredentials();

    /**
     * The callback receives either the authenticated user id or an error message.
     */
    AuthenticationProvider<C> setCallback(Callback callback);

    /**
     * Starts the screen the user needs next.
     *
     * @return false when no routing is needed
     */
    boolean routeLogin(LayerClient layerClient, String layerAppId, Activity from);

    /**
     * All four values are fixed at construction, and none is checked for null.
     */
    class Credentials {
        private final String layerAppId;
        private final String avatarUrl;
        private final String displayName;
        private final String token;

        public Credentials(String layerAppId, String avatarUrl, String displayName, String token) {
            this.layerAppId = layerAppId;
            this.avatarUrl = avatarUrl;
            this.displayName = displayName;
            this.token = token;
        }

        public String getLayerAppId() {
            return layerAppId;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Each result names the provider that produced it, so one callback can serve more than one
     * provider.
     */
    interface Callback {
        void onSuccess(AuthenticationProvider provider, String userId);

        void onError(AuthenticationProvider provider, String error);
    }
}
