package io.networkd.data.storage.remote.models;

/**
 * One company of the company look-up: its name and logo address.
 */
public class SuggestCompany {

    /**
     * Getters only; logo holds an address, not image data.
     */
    private String name;
    private String logo;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
