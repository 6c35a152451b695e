/*
 * Declares get/set accessor pairs for a person profile. These cover two string identifiers, a
 * token, name and text fields, a forHire flag, one PhotoRealm avatar, and four RealmList
 * collections of work experiences, studies, skills and interests.
 */
package io.realm;

import io.networkd.data.storage.local.models.InterestRealm;
import io.networkd.data.storage.local.models.PhotoRealm;
import io.networkd.data.storage.local.models.SkillRealm;
import io.networkd.data.storage.local.models.StudyRealm;
import io.networkd.data.storage.local.models.WorkExperienceRealm;

public interface PersonRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$localId();
    public void realmSet$localId(String value);
    /**
     * The profile accessors from here down match those in UserRealmRealmProxyInterface, which also
     * declares connections, password and email.
     */
    public String realmGet$token();
    public void realmSet$token(String value);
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
     * avatar is a single object reference, while each accessor after it exchanges a whole
     * RealmList rather than adding or removing one item.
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
