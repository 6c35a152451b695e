package io.realm;

/**
 * Declares get/set accessor pairs for a study record: two string identifiers, institution, degree
 * and description text, a date range and a logo string.
 */
public interface StudyRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$localId();
    public void realmSet$localId(String value);
    public String realmGet$institution();
    public void realmSet$institution(String value);
    public String realmGet$degree();
    public void realmSet$degree(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    /**
     * dateFrom and dateTo are both strings, so these accessors enforce no date format and no rule
     * that the start comes before the end.
     */
    public String realmGet$dateFrom();
    public void realmSet$dateFrom(String value);
    public String realmGet$dateTo();
    public void realmSet$dateTo(String value);
    public String realmGet$universityLogo();
    public void realmSet$universityLogo(String value);
}
