// Stand-in for the messaging SDK's authentication listener. onAuthenticationChallenge runs on a background
// thread (the answer may need a blocking request); the other calls arrive on the main thread.
package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);

    void onDeauthenticated(LayerClient client);

    void onAuthenticationChallenge(LayerClient client, String nonce);

    void onAuthenticationError(LayerClient client, LayerException exception);
}
