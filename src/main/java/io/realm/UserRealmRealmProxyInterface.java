/*
 * Declares get/set accessor pairs for a user account record. Besides two string identifiers it
 * holds a token, password and email, then the same profile accessors as
 * PersonRealmRealmProxyInterface. It also holds a RealmList of ConnectionRealm records linking the
 * user to other people.
 */
package io.realm;

import io.networkd.data.storage.local.models.ConnectionRealm;
import io.networkd.data.storage.local.models.InterestRealm;
import io.networkd.data.storage.local.models.PhotoRealm;
import io.networkd.data.storage.local.models.SkillRealm;
import io.networkd.data.storage.local.models.StudyRealm;
import io.networkd.data.storage.local.models.WorkExperienceRealm;

public interface UserRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$localId();
    public void realmSet$localId(String value);
    /**
     * Each ConnectionRealm in this list points to one PersonRealm, so the user reaches other
     * people's profiles through this list rather than holding them directly.
     */
    public RealmList<ConnectionRealm> realmGet$connections();
    public void realmSet$connections(RealmList<ConnectionRealm> value);
    public String realmGet$token();
    public void realmSet$token(String value);
    public String realmGet$password();
    public void realmSet$password(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$about();
    public void realmSet$about(String value);
    /**
     * forHire is a primitive boolean, so its getter can never return null, unlike the String
     * getters around it.
     */
    public boolean realmGet$forHire();
    public void realmSet$forHire(boolean value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public String realmGet$industry();
    public void realmSet$industry(String value);
    /**
     * avatar and the four list accessors below use the same PhotoRealm, WorkExperienceRealm,
     * StudyRealm, SkillRealm and InterestRealm types as the person profile accessors.
     */
    public PhotoRealm realmGet$avatar();
    public void realmSet$avatar(PhotoRealm value);
    public RealmList<WorkExperienceRealm> realmGet$workExperiences();
    public void realmSet$workExperiences(RealmList<WorkExperienceRealm> value);
    public RealmList<StudyRealm> realmGet$studies();
    public void realmSet$studies(RealmList<StudyRealm> value);
    public RealmList<SkillRealm> realmGet$skills();
    public void realmSet$skills(RealmList<SkillRealm> value);
    public RealmList<InterestRealm> realmGet$interests();
    public void realmSet$interests(RealmList<InterestRealm> value);
}
