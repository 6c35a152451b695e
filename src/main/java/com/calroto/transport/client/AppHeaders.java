package com.calroto.transport.client;

import com.lsdka.lsdka.x;

import java.util.UUID;

/**
 * Holds the Layer application values sent as HTTP headers and adds the
 * app id and user agent headers to a request builder.
 */
public class AppHeaders {

    private final Integer protocolVersion = 9;
    private final UUID appId;
    private final String sdkVersion;
    private final String clientName;
    private final String userAgent;

    public AppHeaders(UUID appId, String sdkVersion, String clientName, String userAgent) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.clientName = clientName;
        this.userAgent = userAgent;
    }

    public UUID getAppId() {
        return appId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * A null value becomes an empty string, so the header is still added instead of carrying null.
     */
    private static String stringOrEmpty(Object data) {
        return data == null ? "" : data.toString();
    }

    /**
     * Only the app id and user agent are added. The SDK version and client name are held but not
     * sent here.
     */
    public x.a addHeaders(x.a builder) {
        return builder.b("LAYER-APP-ID", stringOrEmpty(getAppId()))
                .b("User-Agent", stringOrEmpty(getUserAgent()));
    }
}
