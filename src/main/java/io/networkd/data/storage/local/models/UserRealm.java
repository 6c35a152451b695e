/*
 * Keeps a user's profile in Realm and converts it to and from the domain User. toUser rebuilds a
 * User from the scalar columns, then walks the avatar link and the five child lists, turning each
 * child row into its domain object. updateFromUser goes the other way: it overwrites the scalar
 * columns, updates or creates the avatar in the given Realm, and replaces each child list the User
 * supplies with newly built child rows. The add methods append one new child row to a list,
 * creating the list first when it is null.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.Photo;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;
import io.networkd.presentation.utils.StringMD;
import io.networkd.presentation.utils.Utils;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.UserRealmRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

public class UserRealm extends RealmObject implements UserRealmRealmProxyInterface {
    /**
     * updateFromUser does not change this column.
     */
    public String email;
    public String password;
    /**
     * Device-side key, separate from id, which mirrors the User's id.
     */
    @PrimaryKey
    public String localId;
    public String id;
    public String firstName;
    public String lastName;
    public boolean forHire;
    public String industry;
    public String location;
    public String about;
    /**
     * Link to a separate PhotoRealm row; updateFromUser edits that row in place when it exists.
     */
    public PhotoRealm avatar;
    public String token;
    /**
     * Each list holds links to child rows that carry their own localId keys.
     */
    public RealmList<WorkExperienceRealm> workExperiences;
    public RealmList<StudyRealm> studies;
    public RealmList<InterestRealm> interests;
    public RealmList<SkillRealm> skills;
    public RealmList<ConnectionRealm> connections;

    public UserRealm() {
        // For a RealmObjectProxy subclass the object context is injected first, since that
        // subclass may override the realmSet$ calls that follow.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every list starts empty rather than null, though toUser and the add methods still check
        // for null.
        this.realmSet$interests(new RealmList<>());
        this.realmSet$skills(new RealmList<>());
        this.realmSet$workExperiences(new RealmList<>());
        this.realmSet$studies(new RealmList<>());
        this.realmSet$connections(new RealmList<>());
        // The primary key comes from StringMD's MD5 digest of a random UUID, so each row gets its
        // own.
        this.realmSet$localId(StringMD.getStringMessageDigest(
                UUID.randomUUID().toString(), StringMD.MD5
        ));
    }

    public User toUser() {
        // Email and password go through the User constructor and the other scalars are set
        // afterwards; localId is not carried over.
        User user = new User(this.realmGet$email(), this.realmGet$password());
        user.setId(this.realmGet$id());
        user.setFirstName(this.realmGet$firstName());
        user.setLastName(this.realmGet$lastName());
        user.setForHire(this.realmGet$forHire());
        user.setIndustry(this.realmGet$industry());
        user.setLocation(this.realmGet$location());
        user.setAbout(this.realmGet$about());
        user.setToken(this.realmGet$token());

        // With no linked avatar, setAvatar is not called.
        if (realmGet$avatar() != null) {
            user.setAvatar(realmGet$avatar().toPhoto());
        }

        if (realmGet$workExperiences() != null) {
            for (WorkExperienceRealm workExperienceRealm : realmGet$workExperiences()) {
                // Work experiences are appended straight to the list the User returns, while the
                // other lists go through User's add methods, so that getter must not return null
                // here.
                user.getWorkExperiences().add(workExperienceRealm.toWorkExperience());
            }
        }

        if (realmGet$studies() != null) {
            for (StudyRealm studyRealm : realmGet$studies()) {
                user.addStudy(studyRealm.toStudy());
            }
        }

        if (realmGet$interests() != null) {
            for (InterestRealm interestRealm : realmGet$interests()) {
                user.addInterest(interestRealm.toInterest());
            }
        }

        if (realmGet$skills() != null) {
            for (SkillRealm skillRealm : realmGet$skills()) {
                user.addSkills(skillRealm.toSkill());
            }
        }

        if (realmGet$connections() != null) {
            for (ConnectionRealm connection : realmGet$connections()) {
                user.addConnection(connection.toConnection());
            }
        }

        return user;
    }

    /**
     * createObject below must run inside a write transaction on realm, as Realm requires. Every
     * scalar column except email is overwritten with the User's value, nulls included.
     */
    public void updateFromUser(User user, Realm realm) {
        this.realmSet$id(user.getId());
        this.realmSet$password(user.getPassword());
        this.realmSet$firstName(user.getFirstName());
        this.realmSet$lastName(user.getLastName());
        this.realmSet$forHire(user.isForHire());
        this.realmSet$industry(user.getIndustry());
        this.realmSet$location(user.getLocation());
        this.realmSet$about(user.getAbout());
        this.realmSet$token(user.getToken());
        // Interests are cleared unconditionally here, so a User whose interest list is null leaves
        // this row with none; the other four lists are left as they were when the User's list is
        // null.
        this.realmSet$interests(new RealmList<>());

        // A User without an avatar leaves the stored avatar link as it is.
        if (user.getAvatar() != null) {
            if (realmGet$avatar() != null) {
                // Only the path is refreshed on an existing avatar; its id and synced flag keep
                // their stored values.
                this.realmGet$avatar().realmSet$path(user.getAvatar().getPath());
            } else {
                Photo photo = user.getAvatar();
                // A new avatar row is created in realm with a key from Utils.generateRandomId,
                // then filled from the Photo and linked.
                PhotoRealm photoRealm = realm.createObject(PhotoRealm.class, Utils.generateRandomId());
                photoRealm.realmSet$id(photo.getId());
                photoRealm.realmSet$path(photo.getPath());
                photoRealm.realmSet$synced(photo.isSynced());
                this.realmSet$avatar(photoRealm);
            }
        }

        if (user.getWorkExperiences() != null) {
            // Each list is replaced, not merged: a new RealmList of newly constructed child
            // objects, each with a fresh localId, takes the old list's place, and nothing here
            // deletes the rows the old list linked.
            realmSet$workExperiences(new RealmList<WorkExperienceRealm>());
            for (WorkExperience workExperience : user.getWorkExperiences()) {
                WorkExperienceRealm workExperienceRealm = new WorkExperienceRealm();
                workExperienceRealm.setFromWorkExperience(workExperience);
                realmGet$workExperiences().add(workExperienceRealm);
            }
        }

        if (user.getStudies() != null) {
            this.realmSet$studies(new RealmList<StudyRealm>());
            for (Study study : user.getStudies()) {
                StudyRealm studyRealm = new StudyRealm();
                studyRealm.setFromStudy(study);
                realmGet$studies().add(studyRealm);
            }
        }

        if (user.getInterests() != null) {
            realmSet$interests(new RealmList<InterestRealm>());
            for (Interest interest : user.getInterests()) {
                InterestRealm interestRealm = new InterestRealm();
                // Filled through updateFromInterest here, while addInterest uses fromInterest.
                interestRealm.updateFromInterest(interest);
                realmGet$interests().add(interestRealm);
            }
        }

        if (user.getSkills() != null) {
            realmSet$skills(new RealmList<SkillRealm>());
            for (Skill skill : user.getSkills()) {
                SkillRealm skillRealm = new SkillRealm();
                skillRealm.updateFromSkill(skill);
                realmGet$skills().add(skillRealm);
            }
        }

        if (user.getConnectionList() != null) {
            realmSet$connections(new RealmList<>());
            for (Connection connection : user.getConnectionList()) {
                ConnectionRealm connectionRealm = new ConnectionRealm();
                connectionRealm.updateFromConnection(connection);
                this.realmGet$connections().add(connectionRealm);
            }
        }

    }

    /**
     * Builds the child from the domain value before touching the list, then appends it at the end.
     * There is no check for an entry with the same id, so two calls store two rows.
     */
    public void addWorkExperience(WorkExperience workExperience) {
        WorkExperienceRealm newWorkExperience = new WorkExperienceRealm();
        newWorkExperience.setFromWorkExperience(workExperience);
        // Guards against a null list, since the empty list from the constructor can be replaced
        // through realmSet$workExperiences.
        if (realmGet$workExperiences() == null) {
            realmSet$workExperiences(new RealmList<>());
        }
        realmGet$workExperiences().add(newWorkExperience);
    }

    /**
     * Appends to the end of studies; toUser later turns them back into Study objects in that
     * order.
     */
    public void addNewStudy(Study study) {
        StudyRealm newStudy = new StudyRealm();
        newStudy.setFromStudy(study);
        if (realmGet$studies() == null) {
            realmSet$studies(new RealmList<>());
        }
        realmGet$studies().add(newStudy);
    }

    /**
     * Same pattern as addWorkExperience: build the child row, make sure the list exists, append.
     */
    public void addInterest(Interest interest) {
        InterestRealm newInterestRealm = new InterestRealm();
        newInterestRealm.fromInterest(interest);
        if (realmGet$interests() == null) realmSet$interests(new RealmList<>());
        realmGet$interests().add(newInterestRealm);
    }

    public void addSkill(Skill skill) {
        SkillRealm newSkillRealm = new SkillRealm();
        newSkillRealm.fromSkill(skill);
        if (realmGet$skills() == null) realmSet$skills(new RealmList<>());
        realmGet$skills().add(newSkillRealm);
    }

    /**
     * Connections are filled through updateFromConnection both here and in updateFromUser.
     */
    public void addConnection(Connection connection) {
        ConnectionRealm newConnection = new ConnectionRealm();
        newConnection.updateFromConnection(connection);
        if (realmGet$connections() == null) realmSet$connections(new RealmList<>());
        realmGet$connections().add(newConnection);
    }

    /**
     * The realmGet$ and realmSet$ pairs below are plain field accessors from the proxy interface.
     * The conversion methods use them instead of the fields, so a proxy subclass that overrides
     * them is honoured.
     */
    @Override
    public String realmGet$about() {
        return about;
    }

    @Override
    public PhotoRealm realmGet$avatar() {
        return avatar;
    }

    @Override
    public RealmList<ConnectionRealm> realmGet$connections() {
        return connections;
    }

    @Override
    public String realmGet$email() {
        return email;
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
    public String realmGet$password() {
        return password;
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
    public void realmSet$connections(RealmList<ConnectionRealm> connections) {
        this.connections = connections;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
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
    public void realmSet$password(String password) {
        this.password = password;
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
