/*
 * Stores an interest in Realm: its server id, its title kept in the description field, and a
 * selected flag, all under a random local primary key. fromInterest and updateFromInterest copy
 * the same three fields from a domain Interest. toInterest builds an Interest from the title and
 * the flag, then sets its id.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.Interest;
import io.networkd.presentation.utils.StringMD;
import io.realm.InterestRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

public class InterestRealm extends RealmObject implements InterestRealmRealmProxyInterface {
    public String id;
    @PrimaryKey
    public String localId;
    /**
     * Holds the Interest title; toInterest passes it back as the first constructor argument.
     */
    private String description;
    private boolean selected;

    public InterestRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The localId is the MD5 of a random UUID, so each instance gets its own.
        realmSet$localId(StringMD.getStringMessageDigest(UUID.randomUUID().toString(),StringMD.MD5));
    }

    /**
     * Copies only the id, title and selected flag, so the localId keeps the value the constructor
     * gave it.
     */
    public void fromInterest(Interest interest) {
        realmSet$id(interest.getId());
        realmSet$description(interest.getTitle());
        realmSet$selected(interest.isSelected());
    }

    public Interest toInterest(){
        Interest interest = new Interest(realmGet$description(), realmGet$selected());
        interest.setId(realmGet$id());
        return interest;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$id() {
        return id;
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
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    /**
     * Does the same work as fromInterest; this is the one PersonRealm calls when it rebuilds its
     * interest list.
     */
    public  void updateFromInterest(Interest interest) {
        realmSet$id(interest.getId());
        realmSet$description(interest.getTitle());
        realmSet$selected(interest.isSelected());
    }
}
