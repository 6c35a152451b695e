package io.networkd.domain.models;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A person written with toJson and read back with fromJson. */
public class PersonTest {

    @Test
    public void personWithoutAboutReadsBackFromItsJson() {
        Person ada = new Person("Ada", "Lovelace");
        ada.setId("u1");
        // About is never set, so the round trip through JSON must leave it null.
        Person read = Person.fromJson(ada.toJson());
        assertEquals("Ada Lovelace", read.getDisplayName());
        assertNull(read.getAbout());
    }
}
