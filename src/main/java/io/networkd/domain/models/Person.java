/*
 * Models a networking profile: names, hiring flag, industry, location, about text, avatar, and
 * lists of work experiences, studies, interests and skills. The list getters create a missing list
 * on demand. The work and study getters also sort their list in place on every call, newest first,
 * so index 0 is what getPosition, getCompany, getSchool and getDegree read. toJson writes every
 * list to a Gson JsonObject, toBasicInformationJson writes only the first dated entries, and
 * fromJson rebuilds a Person from the same keys.
 */
package io.networkd.domain.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.networkd.presentation.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class Person implements ItemWithStringId {
    /**
     * Stays null after either constructor until setId is called; fromJson fills it from the id
     * key.
     */
    protected String id;
    protected String firstName = "";
    protected String lastName = "";
    protected boolean forHire = true;
    protected String industry = "";
    protected String location = "";
    protected String about;
    protected Photo avatar;

    protected List<WorkExperience> workExperiences = new LinkedList<>();
    protected List<Study> studies = new LinkedList<>();
    protected List<Interest> interests = new LinkedList<>();
    protected List<Skill> skills = new LinkedList<>();

    /**
     * Per-instance value from Utils.generateRandomId, set by both constructors and never
     * reassigned, and independent of id; a Person rebuilt by fromJson gets a fresh one.
     */
    private String hash;

    public Person() {
        this.hash = Utils.generateRandomId();
    }

    public Person(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.hash = Utils.generateRandomId();
        // The path embeds a random number from 0 to 99, so two people built here can end up with
        // the same avatar.
        avatar = new Photo("https://randomuser.me/api/portraits/men/" + new Random().nextInt(100) + ".jpg");
    }

    public String getHash() {
        return hash;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * A single null part becomes an empty string but the space stays, so first "Ann" with a null
     * last name gives "Ann "; only both null gives "".
     */
    public String getDisplayName() {
        String fn = firstName;
        String ln = lastName;

        if (firstName == null)
            fn = "";
        if (lastName == null)
            ln = "";

        if (firstName == null && lastName == null)
            return "";
        else
            return fn + " " + ln;
    }

    public boolean isForHire() {
        return forHire;
    }

    public void setForHire(boolean forHire) {
        this.forHire = forHire;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Photo getAvatar() {
        return avatar;
    }

    public void setAvatar(Photo avatar) {
        this.avatar = avatar;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public List<WorkExperience> getWorkExperiences() {
        if (workExperiences == null)
            workExperiences = new LinkedList<>();
        // Sorts the stored list itself, so anyone holding it sees the order change. A current job
        // sorts ahead of the other entry; otherwise entries compare by end date turned into
        // yyyyMM, reversed so later end dates come first.
        Collections.sort(workExperiences, new Comparator<WorkExperience>() {
            @Override
            public int compare(WorkExperience workExperience1, WorkExperience workExperience2) {
                if (workExperience1.isCurrentlyHere())
                    return -1;
                else if (workExperience2.isCurrentlyHere())
                    return 1;
                else {
                    String dateTo1 = toSortableDate(workExperience1.getDateToShort());
                    String dateTo2 = toSortableDate(workExperience2.getDateToShort());

                    // Example: "03/2019" becomes "201903" and "11/2018" becomes "201811", and
                    // negating puts 2019 first; an end date without a slash maps to "" and sorts
                    // after every dated entry.
                    return dateTo1.compareTo(dateTo2) * -1;
                }
            }
        });
        return workExperiences;
    }

    /**
     * Turns "MM/yyyy" into "yyyyMM" so plain string order is year, then month; parts after a
     * second slash are ignored. The month needs two digits, since "3/2019" gives "20193", which
     * compares above "201911". Input without a slash gives "", and the input must not be null.
     */
    private String toSortableDate(String date) {
        String parsedDate = "";

        if (date.contains("/")) {
            String[] dateSplit = date.split("/");
            parsedDate = dateSplit[1] + dateSplit[0];
        }

        return parsedDate;
    }

    public void setWorkExperiences(List<WorkExperience> workExperiences) {
        this.workExperiences = workExperiences;
    }

    /**
     * getWorkExperiences sorts before the append, so the new entry sits at the end until the next
     * getter call re-sorts; after fromJson's loop the list is in input order until then.
     */
    public void addWorkExperience(WorkExperience workExperience) {
        getWorkExperiences().add(workExperience);
    }

    public void setInterests(List<Interest> interests) {
        this.interests = interests;
    }

    public List<Study> getStudies() {
        if (studies == null)
            studies = new LinkedList<>();
        // Same newest-first order by end date, without the current-entry rule:
        // Study.getDateToShort turns "15/03/2019" into "03/2019", which sorts as "201903", and a
        // study with no end date sorts last.
        Collections.sort(studies, new Comparator<Study>() {
            @Override
            public int compare(Study study1, Study study2) {
                String dateTo1 = toSortableDate(study1.getDateToShort());
                String dateTo2 = toSortableDate(study2.getDateToShort());
                return dateTo1.compareTo(dateTo2) * -1;
            }
        });
        return studies;
    }

    /**
     * Appends straight to the field without sorting; the next getStudies call puts it in place.
     */
    public void addStudy(Study study) {
        studies.add(study);
    }

    public void addSkills(Skill skill) {
        getSkills().add(skill);
    }

    public List<Skill> getSkills() {
        if (skills == null)
            skills = new LinkedList<>();
        return skills;
    }

    public void setSkills(List<Skill> skills) {
        this.skills = skills;
    }

    public void addInterest(Interest interest) {
        getInterests().add(interest);
    }

    public List<Interest> getInterests() {
        if (interests == null)
            interests = new LinkedList<>();
        return interests;
    }

    /**
     * True when either name is null or empty or there is no avatar; industry, location and the
     * lists are not checked.
     */
    public boolean isMissingInfo() {
        return getFirstName() == null || getFirstName().isEmpty() ||
                getLastName() == null || getLastName().isEmpty() ||
                getAvatar() == null;
    }

    /**
     * Null parts count as empty: position "Engineer" with no company gives "Engineer", and with
     * both present the result is "Engineer at " followed by the company.
     */
    public String getPositionAndCompany() {
        String position = getPosition();
        String company = getCompany();

        if (position == null)
            position = "";
        if (company == null)
            company = "";

        if (position.equals("") && company.equals(""))
            return "";
        else if (position.equals(""))
            return company;
        else {
            if (company.equals(""))
                return position;
            else
                return position + " at " + company;
        }
    }

    /**
     * After the getter's sort, index 0 is a current job if there is one, else the latest-ending
     * one; an empty list yields "".
     */
    public String getPosition() {
        return getWorkExperiences().isEmpty()? "" : getWorkExperiences().get(0).getTitle();
    }

    public String getCompany() {
        return getWorkExperiences().isEmpty()? "" : getWorkExperiences().get(0).getCompany();
    }

    /**
     * With no studies these return the literal placeholders "Institution" and "Degree", not empty
     * strings as getPosition and getCompany do.
     */
    public String getSchool() {
        return getStudies().isEmpty()? "Institution" : getStudies().get(0).getInstitution();
    }

    public String getDegree() {
        return getStudies().isEmpty()? "Degree" : getStudies().get(0).getDegree();
    }

    /**
     * Same profile keys as toJson, without interests and skills; null strings and a null avatar
     * end up as JSON null.
     */
    public JsonObject toBasicInformationJson() {
        JsonObject jUser = new JsonObject();

        jUser.addProperty("id", getId());
        jUser.addProperty("first_name", getFirstName());
        jUser.addProperty("last_name", getLastName());
        jUser.addProperty("for_hire", isForHire());
        jUser.addProperty("industry", getIndustry());
        jUser.addProperty("location", getLocation());
        jUser.addProperty("about", getAbout());
        jUser.add("avatar", Photo.toJson(getAvatar()));

        // Only the most recent work experience is included
        JsonArray jWorkExperiences = new JsonArray();
        // The getter sorts first, so the single entry written is the current or latest job.
        for (WorkExperience workExperience : getWorkExperiences()) {
            JsonObject jWorkExperience = new JsonObject();

            jWorkExperience.addProperty("id", workExperience.getId());
            jWorkExperience.addProperty("title", workExperience.getTitle());
            jWorkExperience.addProperty("company", workExperience.getCompany());
            jWorkExperience.addProperty("date_from", workExperience.getDateFrom());
            jWorkExperience.addProperty("date_to", workExperience.getDateTo());
            jWorkExperience.addProperty("currently_here", workExperience.isCurrentlyHere());
            jWorkExperience.addProperty("location", workExperience.getLocation());
            jWorkExperience.addProperty("description", workExperience.getDescription());
            jWorkExperience.addProperty("company_logo", workExperience.getCompanyLogo());
            jWorkExperiences.add(jWorkExperience);

            break;
        }
        jUser.add("work_experiences", jWorkExperiences);

        // Only the most recent study is included
        JsonArray jStudies = new JsonArray();
        // Likewise the latest-ending study, after getStudies sorts.
        for (Study study : getStudies()) {
            JsonObject jStudy = new JsonObject();

            jStudy.addProperty("id", study.getId());
            jStudy.addProperty("degree", study.getDegree());
            jStudy.addProperty("institution", study.getInstitution());
            jStudy.addProperty("date_from", study.getDateFrom());
            jStudy.addProperty("date_to", study.getDateTo());
            jStudy.addProperty("description", study.getDescription());
            jStudy.addProperty("university_logo", study.getUniversityLogo());

            jStudies.add(jStudy);
            break;
        }
        jUser.add("studies", jStudies);

        return jUser;
    }

    /**
     * Lists are written in the order the getters leave them; fromJson reads these same keys, so a
     * renamed key must change in both.
     */
    public JsonObject toJson() {
        JsonObject jUser = new JsonObject();

        jUser.addProperty("id", getId());
        jUser.addProperty("first_name", getFirstName());
        jUser.addProperty("last_name", getLastName());
        jUser.addProperty("for_hire", isForHire());
        jUser.addProperty("industry", getIndustry());
        jUser.addProperty("location", getLocation());
        jUser.addProperty("about", getAbout());
        jUser.add("avatar", Photo.toJson(getAvatar()));

        JsonArray jWorkExperiences = new JsonArray();
        for (WorkExperience workExperience : getWorkExperiences()) {
            JsonObject jWorkExperience = new JsonObject();

            jWorkExperience.addProperty("id", workExperience.getId());
            jWorkExperience.addProperty("title", workExperience.getTitle());
            jWorkExperience.addProperty("company", workExperience.getCompany());
            jWorkExperience.addProperty("date_from", workExperience.getDateFrom());
            jWorkExperience.addProperty("date_to", workExperience.getDateTo());
            jWorkExperience.addProperty("currently_here", workExperience.isCurrentlyHere());
            jWorkExperience.addProperty("location", workExperience.getLocation());
            jWorkExperience.addProperty("description", workExperience.getDescription());
            jWorkExperience.addProperty("company_logo", workExperience.getCompanyLogo());
            jWorkExperiences.add(jWorkExperience);
        }
        jUser.add("work_experiences", jWorkExperiences);

        JsonArray jStudies = new JsonArray();
        for (Study study : getStudies()) {
            JsonObject jStudy = new JsonObject();

            jStudy.addProperty("id", study.getId());
            jStudy.addProperty("degree", study.getDegree());
            jStudy.addProperty("institution", study.getInstitution());
            jStudy.addProperty("date_from", study.getDateFrom());
            jStudy.addProperty("date_to", study.getDateTo());
            jStudy.addProperty("description", study.getDescription());
            jStudy.addProperty("university_logo", study.getUniversityLogo());

            jStudies.add(jStudy);
        }
        jUser.add("studies", jStudies);

        JsonArray jInterests = new JsonArray();
        // Interests and skills keep only title and id; the selected flag is not written, and
        // fromJson restores it as true.
        for (Interest interest : getInterests()) {
            JsonObject jInterest = new JsonObject();

            jInterest.addProperty("title", interest.getTitle());
            jInterest.addProperty("id", interest.getId());
            jInterests.add(jInterest);
        }
        jUser.add("interests", jInterests);

        JsonArray jSkills = new JsonArray();
        for (Skill skill : getSkills()) {
            JsonObject jSkill = new JsonObject();

            jSkill.addProperty("title", skill.getTitle());
            jSkill.addProperty("id", skill.getId());
            jSkills.add(jSkill);
        }
        jUser.add("skills", jSkills);

        return jUser;
    }

    /**
     * The id, name, for_hire, industry and location keys, plus the work_experiences and studies
     * arrays, must be present, or this throws; about, interests and skills may be missing.
     */
    public static Person fromJson(JsonObject jUser) {
        // Starts with a fresh hash and no avatar; the steps below overwrite the defaults.
        Person person = new Person();

        // A missing key makes get return null and this throws NullPointerException, and a JSON
        // null value also throws, so these keys need real values.
        person.setId(jUser.get("id").getAsString());
        person.setFirstName(jUser.get("first_name").getAsString());
        person.setLastName(jUser.get("last_name").getAsString());
        person.setForHire(jUser.get("for_hire").getAsBoolean());
        person.setIndustry(jUser.get("industry").getAsString());
        person.setLocation(jUser.get("location").getAsString());
        // toJson writes a JSON null for a person without an about text; it reads back as null.
        person.setAbout(getFromJsonObject(jUser, "about"));

        // A missing or malformed avatar is ignored
        try {
            JsonObject jAvatar = jUser.getAsJsonObject("avatar");
            // toJson writes a null avatar as JSON null, which getAsJsonObject cannot cast to an
            // object, so such a person comes back with no avatar.
            Photo photo = new Photo(jAvatar.get("path").getAsString());
            person.setAvatar(photo);
        } catch (Exception e) {
        }

        // getAsJsonArray returns null for a missing key, so size() throws here; interests and
        // skills below check for null instead.
        JsonArray jWorkExperiences = jUser.getAsJsonArray("work_experiences");
        for (int i = 0; i < jWorkExperiences.size(); i++) {
            JsonObject jWorkExperience = jWorkExperiences.get(i).getAsJsonObject();
            // currently_here is read directly and throws when absent or null; every other field
            // goes through getFromJsonObject and becomes null when missing.
            WorkExperience workExperience = new WorkExperience(
                    getFromJsonObject(jWorkExperience, "id"),
                    getFromJsonObject(jWorkExperience, "title"),
                    getFromJsonObject(jWorkExperience, "company"),
                    getFromJsonObject(jWorkExperience, "date_from"),
                    getFromJsonObject(jWorkExperience, "date_to"),
                    jWorkExperience.get("currently_here").getAsBoolean(),
                    getFromJsonObject(jWorkExperience, "company_logo"),
                    getFromJsonObject(jWorkExperience, "location"),
                    getFromJsonObject(jWorkExperience, "description"));

            person.addWorkExperience(workExperience);
        }

        JsonArray jStudies = jUser.getAsJsonArray("studies");
        for (int i = 0; i < jStudies.size(); i++) {
            JsonObject jStudy = jStudies.get(i).getAsJsonObject();
            // This constructor takes no id, so a rebuilt study has a null id; it also turns empty
            // dates and descriptions into null.
            Study study = new Study(
                    getFromJsonObject(jStudy, "degree"),
                    getFromJsonObject(jStudy, "institution"),
                    getFromJsonObject(jStudy, "date_from"),
                    getFromJsonObject(jStudy, "date_to"),
                    getFromJsonObject(jStudy, "university_logo"),
                    getFromJsonObject(jStudy, "description"));
            person.addStudy(study);
        }

        JsonArray jInterests = jUser.getAsJsonArray("interests");
        if (jInterests != null) {
            for (int i = 0; i < jInterests.size(); i++) {
                JsonObject jInterest = jInterests.get(i).getAsJsonObject();
                // Both id and title must be present non-null values, or getAsString throws and the
                // whole parse fails.
                Interest interest = new Interest(
                        jInterest.get("id").getAsString(),
                        jInterest.get("title").getAsString(),
                        true);
                person.addInterest(interest);
            }
        }

        JsonArray jSkills = jUser.getAsJsonArray("skills");
        if (jSkills != null) {
            for (int i = 0; i < jSkills.size(); i++) {
                JsonObject jSkill = jSkills.get(i).getAsJsonObject();
                Skill skill = new Skill(
                        jSkill.get("id").getAsString(),
                        jSkill.get("title").getAsString(),
                        true);
                person.addSkills(skill);
            }
        }

        return person;
    }

    // Returns null when the attribute is missing or not a string
    private static String getFromJsonObject(JsonObject jsonObject, String attribute) {
        // getAsString converts JSON numbers and booleans to their text, so those come back as
        // strings; a missing key or a JSON object throws inside the try and gives null.
        String result = null;
        try {
            result = jsonObject.get(attribute).getAsString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns true at the first interest id present in both lists, checking every pair; a person
     * with no interests is never compatible. Ids on this side must be non-null, since equals is
     * called on them.
     */
    public boolean isCompatible(Person person) {
        for (Interest interest1 : getInterests()) {
            for (Interest interest2 : person.getInterests()) {
                if (interest1.getId().equals(interest2.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits on single spaces and keeps the first two words: "A B C" sets first "A" and last "B".
     * One word leaves lastName unchanged; an all-space name splits to an empty array and only
     * clears lastName.
     */
    public void setDisplayName(String displayName) {
        String[] splitName = displayName.split(" ");
        if (splitName.length == 0) {
            this.lastName = "";
        } else {
            this.firstName = splitName[0];
            if (splitName.length > 1 && splitName[1] != null) {
                this.lastName = splitName[1];
            }
        }
    }
}
