package io.networkd.data.storage.remote.models;

/**
 * The gravatar profile found for an email address.
 */
public class Profile {

    /**
     * Setter only; nothing here reads the id back.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
