package io.networkd.domain.models;

public class Skill extends Interest {

    public Skill(String id, String description, boolean selected) {
        super(id, description, selected);
    }

    public Skill(String title, boolean selected) {
        super(title, selected);
    }

    @Override
    public boolean equals(Object skill) {
        boolean isEqual = false;

        // null and any object that is not a Skill compare unequal.
        if (skill != null && getClass() == skill.getClass()) {
            Skill compare = (Skill) skill;
            // Skills with the same title, ignoring case, are equal whatever their ids; hashCode is
            // not overridden here to match.
            isEqual = super.getTitle().equalsIgnoreCase(compare.getTitle());
        }

        return isEqual;
    }

    @Override
    public String toString(){
        return getTitle();
    }
}
