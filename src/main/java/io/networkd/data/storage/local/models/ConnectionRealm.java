/*
 * Stores a connection in Realm as a server id, a primary key generated on this device, and a
 * nested PersonRealm. updateFromConnection fills it from a domain Connection and builds a new
 * PersonRealm on every call; toConnection maps it back.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.Connection;
import io.networkd.presentation.utils.StringMD;
import io.realm.ConnectionRealmRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

public class ConnectionRealm extends RealmObject implements ConnectionRealmRealmProxyInterface {

    public String id;
    @PrimaryKey
    public String localId;
    private PersonRealm person;

    public ConnectionRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The key is the MD5 of a random UUID, so each connection gets a localId of its own.
        realmSet$localId(StringMD.getStringMessageDigest(UUID.randomUUID().toString(), StringMD.MD5));
    }

    /**
     * The old person reference is replaced, not reused. The person is filled using the default
     * Realm instance, not a Realm passed in by the caller.
     */
    public void updateFromConnection(Connection connection) {
        realmSet$id(connection.getId());
        realmSet$person(new PersonRealm());
        realmGet$person().updateFromPerson(connection.getPerson(), Realm.getDefaultInstance());
    }

    /**
     * Needs person to be set; a connection that never went through updateFromConnection has a null
     * person here.
     */
    public Connection toConnection(){
        Connection connection = new Connection();
        connection.setId(realmGet$id());
        connection.setPerson(realmGet$person().toPerson());
        return connection;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$localId() {
        return localId;
    }

    @Override
    public void realmSet$localId(String localId) {
        this.localId = localId;
    }

    @Override
    public PersonRealm realmGet$person() {
        return person;
    }

    @Override
    public void realmSet$person(PersonRealm person) {
        this.person = person;
    }
}
