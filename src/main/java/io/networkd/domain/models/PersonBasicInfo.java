/*
 * A Person whose position-and-company text comes from its own position and company fields rather
 * than a work experience, replacing null fields with empty strings in place first.
 */
package io.networkd.domain.models;

public class PersonBasicInfo extends Person {
    private String position;
    private String company;

    @Override
    public String getPositionAndCompany() {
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
}
