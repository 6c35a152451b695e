package io.networkd.domain.interactors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.networkd.Backend;
import io.networkd.Backend.Recorder;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Accounts against the backend stand-in: sign-up, sign-in, profile update, password change. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static Recorder<SignInInteractor.Callback<User>> signIn(String email, String password) {
        Recorder<SignInInteractor.Callback<User>> rec = new Recorder<>(SignInInteractor.Callback.class);
        new SignInInteractor<>(rec.callback).signIn(email, password);
        return rec;
    }

    @Test
    public void createAccountThenSignIn() {
        String email = Backend.newEmail();
        Recorder<CreateAccountInteractor.Callback<User>> created = new Recorder<>(CreateAccountInteractor.Callback.class);
        new CreateAccountInteractor<>(created.callback).createAccount(email, "secret1", null);
        User user = (User) created.await("onSuccess")[0];
        assertEquals(email, user.getEmail());
        assertNotNull(user.getToken());

        User signedIn = (User) signIn(email, "secret1").await("onSuccess")[0];
        assertEquals(user.getId(), signedIn.getId());
        assertEquals(user.getToken(), signedIn.getToken());

        assertEquals("Unable to log in with provided credentials.", signIn(email, "wrong1").awaitError());
    }

    @Test
    public void updateUserIsKeptByTheBackend() {
        User user = Backend.signUp("Ana", "Lopez");
        user.setIndustry("Software");
        user.addInterest(new Interest("Java", true));
        Recorder<BaseInteractor.Callback<User>> rec = new Recorder<>(BaseInteractor.Callback.class);
        BaseInteractor<User> interactor = new BaseInteractor<>(rec.callback);
        interactor.updateUser(user);
        User updated = (User) rec.await("onSuccess")[0];
        interactor.setUser(updated);
        assertEquals(user.getToken(), interactor.getUser().getToken());
        assertEquals("Software", interactor.getUser().getIndustry());

        User again = (User) signIn(user.getEmail(), "secret1").await("onSuccess")[0];
        assertEquals("Ana Lopez", again.getDisplayName());
        assertEquals("Java", again.getInterests().get(0).getTitle());
        assertNotNull(again.getInterests().get(0).getId());
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        User user = Backend.signUp("Ana", "Lopez");
        Recorder<BaseInteractor.Callback<String>> wrong = new Recorder<>(BaseInteractor.Callback.class);
        new BaseInteractor<>(wrong.callback).changePassword("nope12", "newpass1");
        assertEquals("The current password is not right.", wrong.awaitError());

        Recorder<BaseInteractor.Callback<String>> right = new Recorder<>(BaseInteractor.Callback.class);
        new BaseInteractor<>(right.callback).changePassword("secret1", "newpass1");
        right.await("onSuccess");
        signIn(user.getEmail(), "newpass1").await("onSuccess");
        signIn(user.getEmail(), "secret1").awaitError();
    }
}
