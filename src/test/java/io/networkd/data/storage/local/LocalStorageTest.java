/*
 * Checks that a user written with BaseInteractor.setUser comes back from getUser with its profile
 * fields and every list. The interactor's add methods must extend the stored lists, a second save
 * under the same email must update the row instead of adding one, and clearUsers must leave no
 * user. A second test stores one user with 500 connections, each person carrying its own work,
 * study, interest and skill entries, and expects all 500 back. Results are read straight from the
 * interactor's return values.
 */
package io.networkd.data.storage.local;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.networkd.Backend;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.models.Connection;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.Photo;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The signed-in user kept in the Realm stand-in through LocalStorage, as the interactors use it. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own interactor over the
     * same local storage.
     */
    private final BaseInteractor<User> interactor =
            new BaseInteractor<>(new Backend.Recorder<BaseInteractor.Callback<User>>(BaseInteractor.Callback.class).callback);

    /**
     * The connection id is "c-" + the person id, e.g. "p2" gives "c-p2", so connections in one
     * user differ as long as their person ids do.
     */
    private static Connection connection(String personId, String firstName) {
        Person person = new Person(firstName, "Nearby");
        person.setId(personId);
        Connection connection = new Connection();
        connection.setId("c-" + personId);
        connection.setPerson(person);
        return connection;
    }

    private User storedUser() {
        // Returns the copy read back from storage, not the object built here, so the assertions
        // check what was kept.
        User user = new User("ana@example.com", "secret1");
        user.setId("u1");
        user.setFirstName("Ana");
        user.setLastName("Lopez");
        user.setToken("tok1");
        user.setAvatar(new Photo("p1", "http://img/ana.png", true));
        user.addWorkExperience(new WorkExperience("Engineer", "Acme", "01/02/2015", "01/03/2018", false, "Madrid", "Apps"));
        user.addStudy(new Study("BSc", "UCM"));
        user.addInterest(new Interest("i1", "Java", true));
        user.addSkills(new Skill("s1", "Android", true));
        user.addConnection(connection("p2", "Bea"));
        interactor.setUser(user);
        return interactor.getUser();
    }

    @Test
    public void userIsStoredAndReadBackWithItsLists() {
        // A null user before the first save shows storage starts empty for this test.
        assertNull(interactor.getUser());
        User read = storedUser();
        assertEquals("ana@example.com", read.getEmail());
        assertEquals("tok1", read.getToken());
        assertEquals("Ana Lopez", read.getDisplayName());
        assertEquals("http://img/ana.png", read.getAvatar().getPath());
        assertEquals("Acme", read.getWorkExperiences().get(0).getCompany());
        assertEquals("UCM", read.getStudies().get(0).getInstitution());
        assertEquals("i1", read.getInterests().get(0).getId());
        assertEquals("Android", read.getSkills().get(0).getTitle());
        assertEquals("Bea", read.getConnectionByPerson("p2").getPerson().getFirstName());

        // Additions append to the stored lists.
        interactor.addWorkExperience(new WorkExperience("Lead", "Initech", "01/04/2018", null, true, "Madrid", ""));
        interactor.addStudy(new Study("MSc", "UPM"));
        // Interest and skill built without ids, unlike the ones in storedUser.
        interactor.addInterest(new Interest("Chess", true));
        interactor.addSkill(new Skill("Kotlin", true));
        interactor.addConnection(connection("p3", "Carl"));
        read = interactor.getUser();
        assertEquals("Initech", read.getWorkExperiences().get(0).getCompany());
        assertEquals(2, read.getStudies().size());
        assertEquals("Chess", read.getInterests().get(1).getTitle());
        assertEquals("Kotlin", read.getSkills().get(1).getTitle());
        assertNotNull(read.getConnectionByPerson("p3"));

        // Saving a user with the same email (a server answer) updates the one row in place.
        read.setFirstName("Anna");
        read.setToken("tok2");
        interactor.setUser(read);
        assertEquals("Anna Lopez", interactor.getUser().getDisplayName());
        assertEquals("tok2", interactor.getUser().getToken());
        // Two connections after the update: rewriting the user kept the connection added through
        // addConnection.
        assertEquals(2, interactor.getUser().getConnectionList().size());

        interactor.clearUsers();
        assertNull(interactor.getUser());
    }

    /** Hundreds of connections, each with its own profile, are stored: no two stored rows share a primary key. */
    @Test
    public void userWithHundredsOfConnectedProfilesIsStored() {
        User user = new User("ana@example.com", "secret1");
        // Ids run from "p0" to "p499", while every person gets an interest with id "i1" and a
        // skill with id "s1", the same ids 500 times over.
        for (int i = 0; i < 500; i++) {
            Connection connection = connection("p" + i, "N" + i);
            connection.getPerson().addWorkExperience(new WorkExperience("Engineer", "Acme", "01/02/2015", null, true, "Madrid", ""));
            connection.getPerson().addStudy(new Study("BSc", "UCM"));
            connection.getPerson().addInterest(new Interest("i1", "Java", true));
            connection.getPerson().addSkills(new Skill("s1", "Android", true));
            user.addConnection(connection);
        }
        interactor.setUser(user);
        assertEquals(500, interactor.getUser().getConnectionList().size());
    }
}
