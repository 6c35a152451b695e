/*
 * Declares get/set accessor pairs for a connection record: a string id, a string localId and one
 * linked PersonRealm.
 */
package io.realm;

import io.networkd.data.storage.local.models.PersonRealm;

public interface ConnectionRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$localId();
    public void realmSet$localId(String value);
    public PersonRealm realmGet$person();
    public void realmSet$person(PersonRealm value);
}
