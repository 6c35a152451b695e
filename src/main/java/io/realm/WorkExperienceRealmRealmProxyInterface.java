package io.realm;

/**
 * Declares get/set accessor pairs for a work experience record: two string identifiers, title,
 * company and location text, a from/to period held as strings, a currentlyHere flag, a description
 * and a company logo string.
 */
public interface WorkExperienceRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$localId();
    public void realmSet$localId(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public String realmGet$from();
    public void realmSet$from(String value);
    public String realmGet$to();
    public void realmSet$to(String value);
    /**
     * currentlyHere is a separate boolean beside the string to field; these accessors do not link
     * the two values, so each is set independently.
     */
    public boolean realmGet$currentlyHere();
    public void realmSet$currentlyHere(boolean value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public String realmGet$companyLogo();
    public void realmSet$companyLogo(String value);
}
