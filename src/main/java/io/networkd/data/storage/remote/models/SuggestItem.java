package io.networkd.data.storage.remote.models;

/**
 * One row of the degree and industry search results.
 */
public class SuggestItem {

    /**
     * The text of one search result row.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
