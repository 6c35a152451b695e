/*
 * Stores a photo's server id, file path and synced flag under a random local primary key. toPhoto
 * builds a Photo from the path and flag only, so the id is not carried back. fromPhoto maps a
 * domain Photo the other way into a new unmanaged object.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.Photo;
import io.networkd.presentation.utils.StringMD;
import io.realm.PhotoRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

public class PhotoRealm extends RealmObject implements PhotoRealmRealmProxyInterface {
    public String id;
    @PrimaryKey
    public String localId;
    public String path;
    public boolean synced;

    public PhotoRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A new photo starts out unsynced.
        realmSet$synced(false);
        // The key is the MD5 of a random UUID, as in the other models.
        realmSet$localId(StringMD.getStringMessageDigest(UUID.randomUUID().toString(), StringMD.MD5));
    }

    public Photo toPhoto() {
        Photo photo =  new Photo(realmGet$path());
        photo.setSynced(realmGet$synced());
        return photo;
    }

    /**
     * Returns null for null input. The result is unmanaged and always marked synced, whatever the
     * source photo's flag says, whereas PersonRealm copies the flag when it creates an avatar.
     */
    public static PhotoRealm fromPhoto(Photo photo){
        if(photo==null)
            return null;
        PhotoRealm photoRealm = new PhotoRealm();
        photoRealm.realmSet$id(photo.getId());
        photoRealm.realmSet$path(photo.getPath());
        photoRealm.realmSet$synced(true);
        return photoRealm;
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
    public String realmGet$path() {
        return path;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$synced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public boolean realmGet$synced() {
        return synced;
    }
}
