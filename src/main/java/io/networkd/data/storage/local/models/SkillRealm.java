/*
 * Stores one skill as a Realm row and converts between it and the domain Skill. fromSkill or
 * updateFromSkill copy a Skill's id, title and selected flag in, and toSkill builds a new Skill
 * from them. The localId key is set once in the constructor and is never taken from or given to
 * the Skill.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.Skill;
import io.networkd.presentation.utils.StringMD;
import io.realm.RealmObject;
import io.realm.SkillRealmRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

/**
 * Skill Model to store on Realm
 */
public class SkillRealm extends RealmObject implements SkillRealmRealmProxyInterface {
    /**
     * Device-side key, kept apart from id, which only mirrors the Skill's id.
     */
    @PrimaryKey
    public String localId;
    public String id;
    private String description;
    private boolean selected;

    /**
     * The primary key comes from StringMD's MD5 digest of a random UUID, so each row gets its own.
     */
    public SkillRealm() {
        // Only a RealmObjectProxy subclass instance takes this branch; it gets its object context
        // before the realmSet$ call below, which such a subclass can override.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$localId(StringMD.getStringMessageDigest(
                UUID.randomUUID().toString(), StringMD.MD5
        ));
    }

    public void fromSkill(Skill skill) {
        this.realmSet$id(skill.getId());
        // The domain title is stored in the description column, and toSkill passes it back as the
        // Skill's title.
        this.realmSet$description(skill.getTitle());
        this.realmSet$selected(skill.isSelected());
    }

    public Skill toSkill() {
        Skill skill = new Skill(this.realmGet$description(), this.realmGet$selected());
        skill.setId(this.realmGet$id());
        return skill;
    }

    /**
     * Copies the same three values as fromSkill; UserRealm calls this one from updateFromUser and
     * fromSkill from addSkill.
     */
    public void updateFromSkill(Skill skill) {
        this.realmSet$id(skill.getId());
        this.realmSet$description(skill.getTitle());
        this.realmSet$selected(skill.isSelected());
    }

    @Override
    public String realmGet$description() {
        return description;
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
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$localId(String localId) {
        this.localId = localId;
    }

    @Override
    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

}
