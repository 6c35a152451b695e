/*
 * An Interest whose equality is a case-insensitive title match against objects of exactly the
 * Skill class, and whose text form is its title.
 */
package io.networkd.domain.models;

public class Skill extends Interest {

    public Skill(String id, String title, boolean selected) {
        super(id, title, selected);
    }

    public Skill(String title, boolean selected) {
        super(title, selected);
    }

    @Override
    public boolean equals(Object skill) {
        boolean isEqual = false;

        // null and any object that is not a Skill compare unequal.
        if (skill != null && getClass() == skill.getClass()) {
            Skill other = (Skill) skill;
            // Ids are ignored: "Design" and "design" skills are equal.
            isEqual = super.getTitle().equalsIgnoreCase(other.getTitle());
        }

        return isEqual;
    }

    @Override
    public String toString(){
        return getTitle();
    }
}
