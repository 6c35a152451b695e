package io.networkd.data.storage.remote.models;

/**
 * A user that the signed-in user has blocked.
 */
public class BlockUser {

    /**
     * Getter only; nothing here sets this field.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }
}
