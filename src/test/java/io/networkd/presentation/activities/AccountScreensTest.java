/*
 * Runs the account screens (launcher, sign-in, account creation, password recovery, intro and
 * sign-out) under Robolectric against the backend server started before each test. Each test
 * prepares users through Backend and the shared `local` storage, clicks the real views, and then
 * checks which activity the screen starts and what the stored user and the server hold afterwards.
 * Server replies arrive asynchronously, so results are polled with Backend.waitFor or awaitNext.
 * `next` consumes the queued start intent, so assertions on started screens must follow the order
 * in which the screen starts them. The last test calls interactors directly, with no screen, to
 * check how they report HTTP errors.
 */
package io.networkd.presentation.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovan.sdk.proximity.NAPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.data.storage.remote.Network;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.CreateAccountInteractor;
import io.networkd.domain.interactors.PasswordRecoveryInteractor;
import io.networkd.domain.interactors.UploadAvatarInteractor;
import io.networkd.domain.models.Photo;
import io.networkd.domain.models.User;
import io.networkd.presentation.fragments.NetworkdFragment;
import io.networkd.presentation.utils.Utils;
import io.networkd.presentation.utils.photo_picker.PhotoPickerActivity;
import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The handle from Backend.start, used to read what the app wrote to the server: devices, mails
     * and the base URL.
     */
    private BackendServer server;
    /**
     * Reads and clears the locally stored user and push code, which the screens under test write.
     */
    private BaseInteractor<User> local;

    @Before
    public void setUp() {
        // Starts the server before every test, so each test begins with a server it can query.
        server = Backend.start();
        // The storage is given a recorder's callback rather than null, so any callback it makes
        // has a receiver.
        local = new BaseInteractor<>(new Backend.Recorder<BaseInteractor.Callback>(BaseInteractor.Callback.class).callback);
    }

    @Test
    public void launcherShowsTheWelcomePagesAndTheWaysOn() {
        NetworkdActivity launcher = Robolectric.setupActivity(NetworkdActivity.class);
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.networkd_pager);
        // The welcome pager has four pages, indexes 0 to 3.
        assertEquals(4, pager.getAdapter().getCount());
        // `texts` sees only pages the ViewPager has already created, so the last page's text is
        // checked only after moving to it.
        assertTrue(texts(pager).contains("Network like a boss"));
        pager.setCurrentItem(3);
        assertTrue(texts(pager).contains("Let's get started"));
        launcher.findViewById(R.id.networkd_sign_in).performClick();
        // `next` removes the sign-in intent from the queue, so the following assertion sees the
        // create-account start.
        assertEquals(SignInActivity.class.getName(), next(launcher).getComponent().getClassName());
        launcher.findViewById(R.id.networkd_create_account).performClick();
        assertEquals(CreateAccountActivity.class.getName(), next(launcher).getComponent().getClassName());

        // A stored user without an avatar goes on to the intro once messaging has authenticated it.
        Backend.signUp("Ada", "Lovelace");
        NetworkdActivity again = Robolectric.setupActivity(NetworkdActivity.class);
        // With a stored user, the launcher moves on only after an asynchronous step, so the test
        // waits for the start rather than reading the queue at once.
        assertEquals(IntroActivity.class.getName(), awaitNext(again).getComponent().getClassName());
        // Once authenticated, the launcher moves on at once, and only once.
        NetworkdActivity third = Robolectric.setupActivity(NetworkdActivity.class);
        // Runs the posted main-thread work, so any start the launcher will make has happened
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(next(third));
        // A second read returning null proves the third launcher started exactly one screen.
        assertNull(next(third));
    }

    /** The system makes a welcome page again (rotation, process restore) from its saved arguments alone. */
    @Test
    public void welcomePageMadeAgainFromItsArgumentsShowsItsPage() {
        // The launcher only hosts the fragment here.
        NetworkdActivity launcher = Robolectric.setupActivity(NetworkdActivity.class);
        NetworkdFragment page = new NetworkdFragment();
        // Only the arguments bundle is copied into a fragment made by the no-argument constructor,
        // which is all the system keeps when it recreates a page.
        page.setArguments(NetworkdFragment.newInstance(NetworkdFragment.Type.LETS_GET_STARTED).getArguments());
        launcher.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        assertTrue(texts(page.getView()).contains("Let's get started"));
    }

    @Test
    public void signInRegistersTheDeviceAndReachesTheTabs() {
        // The avatar gives the user the basic info that lets sign-in go on to the tabs.
        User user = withAvatar(Backend.signUp("Ada", "Lovelace"));
        // With no stored user, the null check after the failed attempt proves that a rejected
        // login stored nothing.
        local.clearUsers();
        SignInActivity signIn = Robolectric.setupActivity(SignInActivity.class);
        EditText email = (EditText) signIn.findViewById(R.id.sign_in_email);
        EditText password = (EditText) signIn.findViewById(R.id.sign_in_password);
        email.setText(user.getEmail());
        signIn.findViewById(R.id.sign_in_button).performClick();
        // An empty password is refused locally, so the toast is there at once, with no server
        // round trip.
        assertEquals("Email and password are required", ShadowToast.getTextOfLatestToast());

        password.setText("wrong1");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // A wrong password reaches the server, and its error message comes back as a toast, so the
        // test waits for it.
        Backend.awaitToast("Unable to log in with provided credentials.");
        assertNull(local.getUser());

        password.setText("secret1");
        signIn.findViewById(R.id.sign_in_button).performClick();
        assertEquals(TabsActivity.class.getName(), awaitNext(signIn).getComponent().getClassName());
        assertEquals(user.getId(), local.getUser().getId());
        // The push code saved during sign-in is the key of the device record on the server.
        String pushId = local.loadPushCode();
        // Device registration finishes after the tabs start, so the test polls the server for it.
        Backend.waitFor(() -> server.getDevice(pushId) != null);
        // The device record holds the user id and the id NAPlatform reports for this context, in
        // that order.
        assertEquals(Arrays.asList(user.getId(), NAPlatform.get(signIn).getBrivoVanId()), Arrays.asList(server.getDevice(pushId)));
    }

    @Test
    public void createAccountTakesTheGravatarAndReachesTheIntro() {
        String address = Backend.newEmail();
        // Gives the new address a gravatar profile named "Ada" before the account exists, so
        // sign-up can look it up.
        server.putGravatarProfile(address, "Ada", null);
        CreateAccountActivity create = Robolectric.setupActivity(CreateAccountActivity.class);
        ((EditText) create.findViewById(R.id.create_account_email)).setText(address);
        ((EditText) create.findViewById(R.id.create_account_password)).setText("secret1");
        create.findViewById(R.id.create_account_button).performClick();
        assertEquals(IntroActivity.class.getName(), awaitNext(create).getComponent().getClassName());
        assertEquals(address, local.getUser().getEmail());
        // An avatar path ending in avatar/ plus the MD5 of the address shows the avatar came from
        // the gravatar lookup.
        assertTrue(local.getUser().getAvatar().getPath().endsWith("avatar/" + Utils.md5(address)));
    }

    @Test
    public void passwordRecoveryMailsANewPasswordAndLeadsBackToSignIn() {
        User user = Backend.signUp("Ada", "Lovelace");
        PasswordRecoveryActivity recovery = Robolectric.setupActivity(PasswordRecoveryActivity.class);
        EditText email = (EditText) recovery.findViewById(R.id.password_recovery_email);
        // "ada@example" is rejected before any request, so the toast can be read at once.
        email.setText("ada@example");
        recovery.findViewById(R.id.password_recovery_button).performClick();
        assertEquals("Please input a valid email", ShadowToast.getTextOfLatestToast());

        email.setText(user.getEmail());
        recovery.findViewById(R.id.password_recovery_button).performClick();
        FragmentManager fragments = recovery.getSupportFragmentManager();
        // The dialog tagged password_recovery appears only after the server replies.
        Backend.waitFor(() -> fragments.findFragmentByTag("password_recovery") != null);
        // Exactly one mail reached the address, so the reset was sent once.
        assertEquals(1, server.getMails(user.getEmail()).size());
        ((DialogFragment) fragments.findFragmentByTag("password_recovery")).getDialog()
                .findViewById(R.id.popup_password_recovery_ok).performClick();
        assertEquals(SignInActivity.class.getName(), next(recovery).getComponent().getClassName());
    }

    @Test
    public void introSavesTheNamesThenTheAvatarAndReachesTheTabs() throws Exception {
        // Empty names make the intro start with both name fields blank.
        Backend.signUp("", "");
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        View next = intro.findViewById(R.id.intro_next);
        // Next stays disabled until both the first and the last name are filled in.
        assertFalse(next.isEnabled());
        ((EditText) intro.findViewById(R.id.fragment_your_profile_first_name)).setText("Grace");
        assertFalse(next.isEnabled());
        ((EditText) intro.findViewById(R.id.fragment_your_profile_last_name)).setText("Hopper");
        assertTrue(next.isEnabled());
        next.performClick();
        // The names are stored as soon as Next is clicked, so the display name can be read without
        // waiting.
        assertEquals("Grace Hopper", local.getUser().getDisplayName());

        // Writes an 8 by 8 PNG to the public pictures folder, so the photo picker has one photo to
        // list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        intro.findViewById(R.id.fragment_your_profile_photo).performClick();
        // The intent the photo field starts is reused to build the picker and to return its result
        // to the intro.
        Intent pick = next(intro);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        ListView photos = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the first (and only) photo, which sets the picker's result.
        shadowOf(photos).performItemClick(0);
        // Delivers the picker's result to the intro as if the picker had returned, which starts
        // the avatar upload.
        shadowOf(intro).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(TabsActivity.class.getName(), awaitNext(intro).getComponent().getClassName());
        // The avatar URL lies under the server's media path: for a base URL ending in api/v1/ it
        // ends in media/ instead.
        assertTrue(local.getUser().getAvatar().getPath().startsWith(server.getBaseUrl().replace("api/v1/", "media/")));
    }

    @Test
    public void signOutFromTheProfileTabRemovesTheDevice() {
        withAvatar(Backend.signUp("Ada", "Lovelace"));
        // Saves a push id locally and registers that device on the server, so sign-out has a
        // device to remove.
        local.savePushId("push-1");
        Backend.registerDevice("push-1", "prox-1");
        TabsActivity tabs = Robolectric.setupActivity(TabsActivity.class);
        ((TabLayout) tabs.findViewById(R.id.tab_layout)).getTabAt(3).select();
        tabs.findViewById(R.id.activity_your_profile_logout).performClick();
        // Logout asks for confirmation; pressing the positive button of the latest dialog confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The device is removed asynchronously, so the server is polled until it is gone.
        Backend.waitFor(() -> server.getDevice("push-1") == null);
        assertEquals(SignInActivity.class.getName(), next(tabs).getComponent().getClassName());
        // Sign-out also clears the stored user.
        assertNull(local.getUser());
    }

    /** A server answering with an HTTP error status: password reset, sign-up and avatar upload report an error. */
    @Test
    public void httpErrorStatusIsReportedAsAnError() throws Exception {
        User user = Backend.signUp("Ada", "Lovelace");
        // Changes the static base URL that the interactors below use.
        Network.BASE_URL_NETWORKD = server.getBaseUrl() + "gone/"; // every call answers 404
        Backend.Recorder<BaseInteractor.Callback<String>> reset = new Backend.Recorder<>(BaseInteractor.Callback.class);
        new PasswordRecoveryInteractor<>(reset.callback).resetPassword(user.getEmail());
        // Each of the three interactors reports the same "Unknown Error" text through its error
        // callback.
        assertEquals("Unknown Error", reset.awaitError());
        Backend.Recorder<CreateAccountInteractor.Callback<User>> created = new Backend.Recorder<>(CreateAccountInteractor.Callback.class);
        new CreateAccountInteractor<>(created.callback).createAccount(Backend.newEmail(), "secret1", null);
        assertEquals("Unknown Error", created.awaitError());
        Backend.Recorder<UploadAvatarInteractor.Callback> uploaded = new Backend.Recorder<>(UploadAvatarInteractor.Callback.class);
        // An empty temporary file is enough as the avatar, because the request fails on its
        // address.
        new UploadAvatarInteractor<>(uploaded.callback).updateAvatar(user, File.createTempFile("avatar", ".png"));
        assertEquals("Unknown Error", uploaded.awaitError());
    }

    /** Gives the stored user an avatar on the backend, so that it has its basic info. */
    private User withAvatar(User user) {
        // Sets an avatar URL and saves the user on the backend; `update` returns the user as
        // saved.
        user.setAvatar(new Photo("http://127.0.0.1/ada.png"));
        return Backend.update(user);
    }

    private static Intent next(Activity activity) {
        // Removes and returns the next start intent the activity queued, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent awaitNext(Activity activity) {
        // Peeking does not consume the intent, so the wait leaves it queued for `next` to take.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    /**
     * Concatenates, depth-first, the text of every TextView under the view, each followed by a
     * newline; for example, a group holding "A" and "B" gives "A\nB\n", and views that are neither
     * text views nor groups add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
        }
        return all.toString();
    }
}
