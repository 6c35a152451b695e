/*
 * Adds its own position and company fields to Person and joins them into one display line.
 */
package io.networkd.domain.models;

public class Author extends Person {

    private String position;
    private String company;

    /**
     * Empty fields are filled from Person and kept for later calls. Both set gives "Dev at Foo",
     * one set gives that one alone, and neither gives "".
     */
    @Override
    public String getPosition() {
        if (position == null || position.equals("")) {
            position = super.getPosition();
        }
        if (company == null || company.equals("")) {
            company = super.getCompany();
        }

        return position.equals("") && company.equals("") ? "" :
                position.equals("") ? company : company.equals("") ? position : position + " at " + company;
    }
}
