/*
 * Answers Layer authentication challenges using credentials kept in a private SharedPreferences
 * file. setCredentials writes the app id, avatar URL, display name and token, or clears them all
 * when given null, and hasCredentials checks only the app id key. When the LayerClient sends a
 * challenge, respondToChallenge reads those values back and generateToken POSTs the nonce to the
 * backend's layer/auth/ endpoint. The returned identity token goes to
 * answerAuthenticationChallenge. Results reach the optional Callback: onSuccess after
 * authentication and connect, and onError for HTTP, backend, JSON or exception failures.
 * routeLogin chooses between the tabs activity and the sign-in activity.
 */
package io.networkd.domain.vendor.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calroto.atlas.util.Log;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import io.networkd.data.storage.remote.Network;
import io.networkd.presentation.activities.SignInActivity;
import io.networkd.presentation.activities.TabsActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * AtlasAuthenticationProvider is a default provider implementation.
 *
 * This authentication works by retrieving auth information from the user's app
 * backend, and then answering Layer authentication challenges with information
 * retrieved from a single cached-request to the user's app backend.
 *
 */
public class AtlasAuthenticationProvider implements AuthenticationProvider<AuthenticationProvider.Credentials> {
    /**
     * The file is named after this class's simple name, so every instance shares the same stored
     * credentials, and they persist across app restarts.
     */
    private final SharedPreferences mPreferences;
    private Callback mCallback;

    /**
     * Package-private; AtlasFlavor.generateAuthenticationProvider is the shown way to build one.
     */
    AtlasAuthenticationProvider(Context context) {
        mPreferences = context.getSharedPreferences(AtlasAuthenticationProvider.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    @Override
    public AuthenticationProvider<Credentials> setCredentials(Credentials credentials) {
        if (credentials == null) {
            // Clearing removes every key, including appId, so hasCredentials returns false
            // afterwards and respondToChallenge stops answering challenges.
            mPreferences.edit().clear().apply();
        } else {
            mPreferences.edit()
                    .putString("appId", credentials.getLayerAppId())
                    .putString("avatarUrl", credentials.getAvatarUrl())
                    .putString("displayName", credentials.getDisplayName())
                    .putString("token", credentials.getToken())
                    .apply();
        }
        return this;
    }

    @Override
    public boolean hasCredentials() {
        // Only the presence of appId is tested; the token and other fields are not checked here.
        return mPreferences.contains("appId");
    }

    @Override
    public AuthenticationProvider<Credentials> setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public void onAuthenticated(LayerClient layerClient, String userId) {
        if (Log.isLoggable(Log.VERBOSE)) Log.v("Authenticated with Layer, user ID: " + userId);
        Log.e("Authenticated with Layer, user ID: " + userId);

        // The client is connected before the callback fires, so the callback runs after connect()
        // has been requested.
        layerClient.connect();
        // mCallback is optional; when it is null the outcome is only logged.
        if (mCallback != null) mCallback.onSuccess(this, userId);
    }

    @Override
    public void onDeauthenticated(LayerClient layerClient) {
        if (Log.isLoggable(Log.VERBOSE)) Log.v("Deauthenticated with Layer");
    }

    @Override
    public void onAuthenticationChallenge(LayerClient layerClient, String nonce) {
        if (Log.isLoggable(Log.VERBOSE)) Log.v("Received challenge: " + nonce);
        respondToChallenge(layerClient, nonce);
    }

    @Override
    public void onAuthenticationError(LayerClient layerClient, LayerException exception) {
        String error = "Failed to authenticateLayer with Layer: " + exception.getMessage();
        if (Log.isLoggable(Log.ERROR)) Log.e(error, exception);
        // The message carries the exception text, for example "Failed to authenticateLayer with
        // Layer: " followed by exception.getMessage().
        if (mCallback != null) mCallback.onError(this, error);
    }

    @Override
    public boolean routeLogin(LayerClient layerClient, String layerAppId, Activity from) {
        // Returns false only when no navigation was started, that is when the client exists and is
        // already authenticated.
        if (layerClient != null && layerClient.isAuthenticated()) {
            if (Log.isLoggable(Log.VERBOSE)) Log.v("No authentication routing required");
            return false;
        }
        // Saved credentials lead to TabsActivity only when a client exists; with a null client the
        // code falls through to SignInActivity even if credentials are stored.
        if (layerClient != null && hasCredentials()) {
            if (Log.isLoggable(Log.VERBOSE)) Log.v("Routing to resume Activity using cached credentials");
            Intent intent = new Intent(from, TabsActivity.class);
            // These flags clear the existing task, so the started activity becomes the only entry
            // on the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            from.startActivity(intent);
            return true;
        }

        // Start new session in login Activity
        if (Log.isLoggable(Log.VERBOSE)) Log.v("Routing to login Activity");
        Intent intent = new Intent(from, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(intent);
        return true;
    }

    private void respondToChallenge(final LayerClient layerClient, final String nonce) {
        // Any key missing from preferences comes back as null.
        Credentials credentials = new Credentials(
                mPreferences.getString("appId", null),
                mPreferences.getString("avatarUrl", null),
                mPreferences.getString("displayName", null),
                mPreferences.getString("token", null));

        // No state to respond to challenge with
        if (credentials.getLayerAppId() == null) {
            // Without an app id the challenge is left unanswered and no callback fires.
            if (Log.isLoggable(Log.WARN)) Log.w("No stored credentials to respond to challenge with");
            return;
        }

        // Fetch token from our backend Identity Provider
        String identityToken = generateToken(credentials, nonce);
        // A null token means generateToken has already reported the failure, so nothing is sent
        // back to the client.
        if (identityToken != null) layerClient.answerAuthenticationChallenge(identityToken);
    }

    /*
     * Response format from an Identity Provider.  Token is enclosed in a data object:
     *
     *    {
     *        "data": {"identity_token": "IDENTITY_TOKEN_STRING"}
     *    }
     *
     * If the provider encountered an error while generating a token, it returns an error
     * string in response:
     *
     *    {
     *        "error": "error string"
     *    }
     */
    private static String streamToString( InputStream inputStream ) throws IOException {
        // Reads the stream in chunks of up to 4096 chars, decoding UTF-8, until read returns -1,
        // then returns all text accumulated in the StringWriter.
        char[] buffer = new char[ 4096 ];
        Reader reader = new InputStreamReader( inputStream, "UTF8" );
        StringWriter writer = new StringWriter();
        while( true ) {
            int charsRead = reader.read( buffer );
            if ( -1 == charsRead ) {
                break;
            }
            writer.write( buffer, 0, charsRead );
        }

        return writer.toString();
    }
    private String generateToken(Credentials credentials, String nonce) {
        try {
            // The endpoint is BASE_URL_NETWORKD with "layer/auth/" appended directly, so the base
            // URL has to end with a slash.
            String url = String.format("%s%s", Network.BASE_URL_NETWORKD, "layer/auth/");
            URL myURL = new URL(url);
            // The request runs on the calling thread, so the call blocks until the server responds
            // or an exception ends it.
            HttpURLConnection connection =
                    (HttpURLConnection)myURL.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty ("X_LAYER_APP_ID", credentials.getLayerAppId());
            // The stored token is sent in the header as "Token " followed by the value, alongside
            // the app id header.
            connection.setRequestProperty ("Authorization", "Token " + credentials.getToken());

            //JSON Main Obj
            JSONObject mainObject = new JSONObject();
            mainObject.put("nonce", nonce);
            mainObject.put("app_id", credentials.getLayerAppId());
            mainObject.put("token", credentials.getToken());
            mainObject.put("avatar_url", credentials.getAvatarUrl());
            mainObject.put("display_name", credentials.getDisplayName());

            //JSON object that is sent
            JSONObject toSend = new JSONObject();
            // Only the nonce is always in the body. display_name is added only when it is
            // non-empty, and avatar_url only when it is non-null.
            toSend.put("nonce", nonce);
            // equals is called on the display name, so a null name throws here and the catch below
            // turns it into an onError callback with a null result.
            if (!credentials.getDisplayName().equals("")) {
                toSend.put("display_name", credentials.getDisplayName());
            }
            if (credentials.getAvatarUrl() != null) {
                toSend.put("avatar_url", credentials.getAvatarUrl());
            }
            connection.setRequestProperty("Content-Type","application/json; charset=UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(toSend.toString().getBytes("UTF-8"));
            os.close();

            int status = connection.getResponseCode();

            // Only 200 and 201 count as success. Any other status, for example 401, is formatted
            // with Locale.US into an error that is logged and passed to the callback, and null is
            // returned.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                String error = String.format(Locale.US, "Got status %d when requesting authentication for '%s' with nonce '%s' from '%s'", status, credentials.getDisplayName(), nonce, url);
                if (Log.isLoggable(Log.ERROR)) Log.e(error);
                if (mCallback != null) mCallback.onError(this, error);
                Log.e(error);
                return null;
            }
            else {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());

                String jsonResult = streamToString(inputStream);
                inputStream.close();
                connection.disconnect();

                //Create JSON Obj
                final JSONObject jsonObject = new JSONObject(jsonResult);
                // A success status can still carry an "error" field in the JSON; that case is
                // reported like an HTTP failure.
                if (jsonObject.has("error")) {
                    String error = jsonObject.getString("error");
                    if (Log.isLoggable(Log.ERROR)) Log.e(error);
                    if (mCallback != null) mCallback.onError(this, error);
                    Log.e(error);
                    return null;
                }

                //Get the data block:
                final JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    // optString returns null when identity_token is absent, and that null leaves
                    // the challenge unanswered.
                    return data.optString("identity_token", null);
                } else {
                    if (mCallback != null) mCallback.onError(this, "Data field is null");
                    return null;
                }
            }
        } catch (Exception e) {
            // Every exception thrown above ends here, including URL, I/O and JSON failures. It is
            // reported with its message through the log and the callback, and null is returned.
            String error = "Error when authenticating with provider: " + e.getMessage();
            if (Log.isLoggable(Log.ERROR)) Log.e(error, e);
            if (mCallback != null) mCallback.onError(this, error);
            return null;
        }
    }
}
