/*
 * Extends the Apache DefaultHttpClient and exposes both of its constructors; behaviour matches the
 * parent.
 */
package com.brivovan.sdk.proximity;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

class LegacyHttpClient extends DefaultHttpClient {
    private static final Logger LOG = new Logger(LegacyHttpClient.class);

    public LegacyHttpClient() {
        super();
    }

    public LegacyHttpClient(HttpParams params) {
        super(params);
    }

    /**
     * Simply returns the parent's manager and serves as the place to supply another one.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        return super.createClientConnectionManager();
    }
}
