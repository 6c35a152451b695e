/*
 * Holds an interest title, an optional id and a selected flag. Equality and hashing go by title
 * alone, so collections treat one title in any case as one interest.
 */
package io.networkd.domain.models;

public class Interest {

    private String id;
    private String title;
    private boolean selected;

    public Interest(String id, String title, boolean selected) {
        this.id = id;
        this.title = title;
        this.selected = selected;
    }

    public Interest(String title, boolean selected) {
        // The id stays null until setId assigns one.
        this(null, title, selected);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Interests with the same title, ignoring case, are equal whatever their ids.
     */
    @Override
    public boolean equals(Object other) {
        // A null title never matches anything, not even the same object, so such an Interest is
        // never found by contains or remove.
        return other instanceof Interest && title != null && title.equalsIgnoreCase(((Interest) other).getTitle());
    }

    @Override
    public int hashCode() {
        // Lower-casing makes "Java" and "JAVA" hash alike, as the case-insensitive equals
        // requires.
        return title == null ? 0 : title.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return title;
    }
}
