/*
 * Declares get/set accessor pairs for a news record: a string id, like and reply counts, a liked
 * flag, two date-like strings and an integer position.
 */
package io.realm;

public interface NewsRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$likesCount();
    public void realmSet$likesCount(int value);
    public int realmGet$repliesCount();
    public void realmSet$repliesCount(int value);
    public boolean realmGet$liked();
    public void realmSet$liked(boolean value);
    /**
     * creationDate and lastActivity are plain strings, so these accessors enforce no date format
     * or time order.
     */
    public String realmGet$creationDate();
    public void realmSet$creationDate(String value);
    public String realmGet$lastActivity();
    public void realmSet$lastActivity(String value);
    public int realmGet$position();
    public void realmSet$position(int value);
}
