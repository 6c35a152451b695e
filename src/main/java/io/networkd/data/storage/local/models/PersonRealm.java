/*
 * Stores a person profile in Realm: scalar fields, an optional avatar, and four lists of work
 * experiences, studies, interests and skills, all under a random local primary key.
 * updateFromPerson copies a domain Person in. It replaces each list wholesale when the source list
 * is non-null, leaves it as stored when the source list is null, and either patches the avatar in
 * place or creates it in the given Realm. toPerson maps back, turning each list element into its
 * domain type through that element model's own method. The token field is stored, but neither
 * conversion reads or writes it.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.Interest;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.Photo;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.WorkExperience;
import io.networkd.presentation.utils.StringMD;
import io.networkd.presentation.utils.Utils;
import io.realm.PersonRealmRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

public class PersonRealm extends RealmObject implements PersonRealmRealmProxyInterface {
    public String id;
    @PrimaryKey
    public String localId;
    public String firstName;
    public String lastName;
    public String about;
    public boolean forHire;
    public String industry;
    public String location;
    /**
     * Stays null until a Person that has an avatar is saved; toPerson checks for that.
     */
    public	PhotoRealm avatar;
    public RealmList<WorkExperienceRealm> workExperiences;
    public 	RealmList<StudyRealm> studies;
    public RealmList<InterestRealm> interests;
    public RealmList<SkillRealm> skills;
    /**
     * Reached only through its accessors; toPerson and updateFromPerson both skip it.
     */
    public String token;

    /**
     * The lists start empty rather than null, so a new person read before any update gives empty
     * lists to the loops in toPerson.
     */
    public PersonRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$interests(new RealmList<InterestRealm>());
        realmSet$skills(new RealmList<SkillRealm>());
        realmSet$workExperiences(new RealmList<WorkExperienceRealm>());
        realmSet$studies(new RealmList<StudyRealm>());
        // localId is the MD5 of a random UUID, so each person gets a primary key of its own.
        realmSet$localId(StringMD.getStringMessageDigest(UUID.randomUUID().toString(),StringMD.MD5));
    }
    /**
     * Builds a domain Person. The null checks skip lists that were never set. Work experiences are
     * added straight to the Person's own list, while studies, interests and skills go through its
     * add methods.
     */
    public Person toPerson() {
        Person person = new Person();
        person.setId(realmGet$id());
        person.setFirstName(realmGet$firstName());
        person.setLastName(realmGet$lastName());
        person.setForHire(realmGet$forHire());
        person.setIndustry(realmGet$industry());
        person.setLocation(realmGet$location());
        person.setAbout(realmGet$about());
        if(realmGet$avatar()!=null){
            person.setAvatar(realmGet$avatar().toPhoto());
        }
        if (realmGet$workExperiences() != null) {
            for (WorkExperienceRealm workExperienceRealm : realmGet$workExperiences()) {
                person.getWorkExperiences().add(workExperienceRealm.toWorkExperience());
            }
        }
        if(realmGet$studies()!=null){
            for (StudyRealm study : realmGet$studies()) {
                person.addStudy(study.toStudy());
            }
        }
        if(realmGet$interests()!=null){
            for (InterestRealm interest : realmGet$interests()) {
                person.addInterest(interest.toInterest());
            }
        }
        if(realmGet$skills()!=null){
            for (SkillRealm skill : realmGet$skills()) {
                person.addSkills(skill.toSkill());
            }
        }

        return person;
    }

    /**
     * The realm argument is used only to create a new avatar; list elements are built as new
     * unmanaged objects and added to fresh lists.
     */
    public void updateFromPerson(Person person, Realm realm) {
        realmSet$id(person.getId());
        realmSet$firstName(person.getFirstName());
        realmSet$lastName(person.getLastName());
        realmSet$forHire(person.isForHire());
        realmSet$industry(person.getIndustry());
        realmSet$location(person.getLocation());
        realmSet$about(person.getAbout());
        if(person.getAvatar()!=null){
            // An existing avatar keeps its id and synced flag; only its path is overwritten.
            if (realmGet$avatar() != null) {
                realmGet$avatar().realmSet$path(person.getAvatar().getPath());
            } else {
                Photo photo = person.getAvatar();
                // The avatar's primary key comes from Utils.generateRandomId rather than the
                // MD5-of-UUID key the constructor sets. createObject needs a write transaction
                // already open on that realm.
                PhotoRealm photoRealm = realm.createObject(PhotoRealm.class, Utils.generateRandomId());
                photoRealm.realmSet$id(photo.getId());
                photoRealm.realmSet$path(photo.getPath());
                photoRealm.realmSet$synced(photo.isSynced());
                this.realmSet$avatar(photoRealm);
            }
        }
        // Each list is replaced rather than merged: a source with two studies leaves exactly two,
        // even if three were stored before. The old elements are not deleted here.
        if(person.getWorkExperiences()!=null){
            realmSet$workExperiences(new RealmList<WorkExperienceRealm>());
            for(WorkExperience workExperience:person.getWorkExperiences()){
                WorkExperienceRealm workExperienceRealm = new WorkExperienceRealm();
                workExperienceRealm.setFromWorkExperience(workExperience);
                this.realmGet$workExperiences().add(workExperienceRealm);
            }
        }
        if(person.getStudies()!=null){
            realmSet$studies(new RealmList<StudyRealm>());
            for(Study study:person.getStudies()){
                StudyRealm studyRealm = new StudyRealm();
                studyRealm.setFromStudy(study);
                realmGet$studies().add(studyRealm);
            }
        }
        // Interests are rebuilt through updateFromInterest, so each one gets a new localId.
        if(person.getInterests()!=null){
            realmSet$interests(new RealmList<InterestRealm>());
            for(Interest interest:person.getInterests()){
                InterestRealm interestRealm = new InterestRealm();
                interestRealm.updateFromInterest(interest);
                this.realmGet$interests().add(interestRealm);
            }
        }
        // Skills follow the same replace rule; a null skill list keeps whatever skills were
        // already stored.
        if (person.getSkills()!=null) {
            realmSet$skills(new RealmList<SkillRealm>());
            for (Skill skill:person.getSkills()) {
                SkillRealm skillRealm = new SkillRealm();
                skillRealm.updateFromSkill(skill);
                this.realmGet$skills().add(skillRealm);
            }
        }
    }

    @Override
    public String realmGet$about() {
        return about;
    }

    @Override
    public PhotoRealm realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public boolean realmGet$forHire() {
        return forHire;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$industry() {
        return industry;
    }

    @Override
    public RealmList<InterestRealm> realmGet$interests() {
        return interests;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$localId() {
        return localId;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public RealmList<SkillRealm> realmGet$skills() {
        return skills;
    }

    @Override
    public RealmList<StudyRealm> realmGet$studies() {
        return studies;
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public RealmList<WorkExperienceRealm> realmGet$workExperiences() {
        return workExperiences;
    }

    @Override
    public void realmSet$about(String about) {
        this.about = about;
    }

    @Override
    public void realmSet$avatar(PhotoRealm avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$forHire(boolean forHire) {
        this.forHire = forHire;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$industry(String industry) {
        this.industry = industry;
    }

    @Override
    public void realmSet$interests(RealmList<InterestRealm> interests) {
        this.interests = interests;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$localId(String localId) {
        this.localId = localId;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$skills(RealmList<SkillRealm> skills) {
        this.skills = skills;
    }

    @Override
    public void realmSet$studies(RealmList<StudyRealm> studies) {
        this.studies = studies;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$workExperiences(RealmList<WorkExperienceRealm> workExperiences) {
        this.workExperiences = workExperiences;
    }
}
