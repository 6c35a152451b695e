/*
 * Declares get/set pairs for a photo record: a string id, a string path, a boolean synced flag and
 * a localId.
 */
package io.realm;

public interface PhotoRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$path();
    public void realmSet$path(String value);
    public boolean realmGet$synced();
    public void realmSet$synced(boolean value);
    public String realmGet$localId();
    public void realmSet$localId(String value);
}
