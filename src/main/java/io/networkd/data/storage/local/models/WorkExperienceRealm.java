/*
 * Stores one job entry as a Realm row and maps it to and from the domain WorkExperience.
 * setFromWorkExperience copies each domain value onto this object except the row key.
 * toWorkExperience builds a new WorkExperience from the columns, picking a constructor by whether
 * a company logo is stored. The localId key is made once in the constructor and stays with the
 * row.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.WorkExperience;
import io.networkd.presentation.utils.StringMD;
import io.realm.RealmObject;
import io.realm.WorkExperienceRealmRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

public class WorkExperienceRealm extends RealmObject implements WorkExperienceRealmRealmProxyInterface {
    /**
     * Device-side key; id mirrors whatever id the WorkExperience carried.
     */
    @PrimaryKey
    public String localId;
    public String id;
    public String title;
    public String company;
    /**
     * The from and to columns hold the values of getDateFrom and getDateTo as plain strings, with
     * no parsing here.
     */
    public String from;
    public String to;
    /**
     * Defaults to false until set from a WorkExperience.
     */
    public boolean currentlyHere;
    public String companyLogo;
    public String location;
    public String description;

    public WorkExperienceRealm() {
        // A RealmObjectProxy subclass gets its object context injected before the realmSet$ call
        // below, which it can override.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The key comes from StringMD's MD5 digest of a random UUID, so each row gets its own.
        this.realmSet$localId(StringMD.getStringMessageDigest(
                UUID.randomUUID().toString(), StringMD.MD5
        ));
    }

    /**
     * A null companyLogo selects the eight-argument constructor, which takes no logo; otherwise
     * the nine-argument one receives the logo between currentlyHere and location. Unlike
     * StudyRealm.toStudy, the id column is passed in both cases. Example: a row with a null logo
     * yields new WorkExperience(id, title, company, from, to, currentlyHere, location,
     * description).
     */
    public WorkExperience toWorkExperience() {
        return this.realmGet$companyLogo() == null ? new WorkExperience(this.realmGet$id(),
                this.realmGet$title(), this.realmGet$company(), this.realmGet$from(), this.realmGet$to(),
                this.realmGet$currentlyHere(), this.realmGet$location(), this.realmGet$description())
                : new WorkExperience(this.realmGet$id(), this.realmGet$title(), this.realmGet$company(),
                this.realmGet$from(), this.realmGet$to(), this.realmGet$currentlyHere(), this.realmGet$companyLogo(),
                this.realmGet$location(), this.realmGet$description());
    }

    /**
     * Every column is overwritten, nulls included, so a WorkExperience without a logo clears a
     * stored one, and the next toWorkExperience call uses the no-logo constructor.
     */
    public void setFromWorkExperience(WorkExperience workExperience) {
        this.realmSet$id(workExperience.getId());
        this.realmSet$title(workExperience.getTitle());
        this.realmSet$company(workExperience.getCompany());
        this.realmSet$from(workExperience.getDateFrom());
        this.realmSet$to(workExperience.getDateTo());
        this.realmSet$currentlyHere(workExperience.isCurrentlyHere());
        this.realmSet$companyLogo(workExperience.getCompanyLogo());
        this.realmSet$location(workExperience.getLocation());
        this.realmSet$description(workExperience.getDescription());
    }

    /**
     * Plain field accessors from the proxy interface; the conversion methods go through them
     * rather than the fields, so a proxy subclass that overrides them is honoured.
     */
    @Override
    public String realmGet$company() {
        return company;
    }

    @Override
    public String realmGet$companyLogo() {
        return companyLogo;
    }

    @Override
    public boolean realmGet$currentlyHere() {
        return currentlyHere;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$from() {
        return from;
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
    public String realmGet$location() {
        return location;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$to() {
        return to;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
    }

    @Override
    public void realmSet$companyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    @Override
    public void realmSet$currentlyHere(boolean currentlyHere) {
        this.currentlyHere = currentlyHere;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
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
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$to(String to) {
        this.to = to;
    }

}
