/*
 * Stores one education entry as a Realm row and maps it to and from the domain Study. setFromStudy
 * copies every Study value onto this object except the row key. toStudy builds a new Study from
 * the stored strings, choosing between two Study constructors by whether a logo is stored. The
 * localId key is made once in the constructor and stays with the row.
 */
package io.networkd.data.storage.local.models;

import io.networkd.domain.models.Study;
import io.networkd.presentation.utils.StringMD;
import io.realm.RealmObject;
import io.realm.StudyRealmRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

public class StudyRealm extends RealmObject implements StudyRealmRealmProxyInterface {
    /**
     * Device-side key; id only mirrors whatever id the Study carried.
     */
    @PrimaryKey
    public String localId;
    public String id;
    public String degree;
    public String institution;
    /**
     * Dates are kept as the same strings the Study returns, with no parsing or checks here.
     */
    public String dateFrom;
    public String dateTo;
    public String universityLogo;
    public String description;

    public StudyRealm() {
        // A RealmObjectProxy subclass instance gets its object context injected before the key is
        // set through realmSet$, which that subclass can override.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The key comes from StringMD's MD5 digest of a random UUID, so each row gets its own.
        this.realmSet$localId(StringMD.getStringMessageDigest(
                UUID.randomUUID().toString(), StringMD.MD5
        ));
    }

    /**
     * A null logo selects the five-argument Study constructor, which takes no logo; any other
     * value goes to the six-argument one. The id column is passed to neither constructor.
     */
    public Study toStudy() {
        return this.realmGet$universityLogo() == null ? new Study(this.realmGet$degree(),
                this.realmGet$institution(), this.realmGet$dateFrom(), this.realmGet$dateTo(), this.realmGet$description())
                : new Study(this.realmGet$degree(), this.realmGet$institution(), this.realmGet$dateFrom(),
                this.realmGet$dateTo(), this.realmGet$universityLogo(), this.realmGet$description());
    }

    /**
     * Every value is overwritten, nulls included, so a Study with no logo clears a previously
     * stored one and toStudy then uses the no-logo constructor.
     */
    public void setFromStudy(Study study) {
        this.realmSet$id(study.getId());
        this.realmSet$degree(study.getDegree());
        this.realmSet$institution(study.getInstitution());
        this.realmSet$dateFrom(study.getDateFrom());
        this.realmSet$dateTo(study.getDateTo());
        this.realmSet$universityLogo(study.getUniversityLogo());
        this.realmSet$description(study.getDescription());
    }

    @Override
    public String realmGet$dateFrom() {
        return dateFrom;
    }

    @Override
    public String realmGet$dateTo() {
        return dateTo;
    }

    @Override
    public String realmGet$degree() {
        return degree;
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
    public String realmGet$institution() {
        return institution;
    }

    @Override
    public String realmGet$localId() {
        return localId;
    }

    @Override
    public String realmGet$universityLogo() {
        return universityLogo;
    }

    @Override
    public void realmSet$dateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    @Override
    public void realmSet$dateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    @Override
    public void realmSet$degree(String degree) {
        this.degree = degree;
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
    public void realmSet$institution(String institution) {
        this.institution = institution;
    }

    @Override
    public void realmSet$localId(String localId) {
        this.localId = localId;
    }

    @Override
    public void realmSet$universityLogo(String universityLogo) {
        this.universityLogo = universityLogo;
    }

}
