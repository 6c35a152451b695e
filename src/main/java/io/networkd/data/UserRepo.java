/*
 * Bundles a cloud store, built from the given base URL, and a local store; both are created once
 * per repo and handed out through getters.
 */
package io.networkd.data;

import io.networkd.data.storage.local.LocalStorage;
import io.networkd.data.storage.remote.CloudStorage;

public class UserRepo {

    private CloudStorage cloud;
    private LocalStorage local;

    public UserRepo(String baseUrl) {
        this.cloud = new CloudStorage(baseUrl);
        this.local = new LocalStorage();
    }

    public CloudStorage getCloud() {
        return cloud;
    }

    public LocalStorage getLocal() {
        return local;
    }
}
