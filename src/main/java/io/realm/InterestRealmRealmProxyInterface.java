/*
 * Declares matched get/set accessor pairs for an interest record: two string identifiers, a text
 * description and a boolean selected flag.
 */
package io.realm;

public interface InterestRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$localId();
    public void realmSet$localId(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public boolean realmGet$selected();
    public void realmSet$selected(boolean value);
}
