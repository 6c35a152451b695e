/*
 * Covers two flows through SettingsActivity. unblocksAUser has Bob ask Ann for a conversation and
 * block her. It then walks TabsActivity's inbox and profile tabs, SettingsActivity and
 * BlockUsersListActivity, building each screen from the intent the previous one recorded.
 * Robolectric launches no activity for startActivityForResult, so each result is passed back by
 * hand with receiveResult. changesThePassword drives ChangePasswordActivity through a mismatch, a
 * wrong current password and a success, then checks the sign-out and signs in with the new
 * password.
 */
package io.networkd.presentation.activities;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.BlockUserInteractor;
import io.networkd.domain.interactors.BlockUserListInteractor;
import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.interactors.SignInInteractor;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.domain.models.User;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private User other;
    private User me;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        Backend.start();
        other = Backend.signUp("Ann", "Other");
        // Bob signs up last, and both flows act as him.
        me = Backend.signUp("Bob", "Me");
    }

    /** Bob's inbox flags Ann blocked; profile → settings → blocked users → unblock Ann → back: her row is unflagged. */
    @Test
    public void unblocksAUser() {
        Backend.Recorder<BaseInteractor.Callback> asked = new Backend.Recorder<>(BaseInteractor.Callback.class);
        new ConnectionsInteractor<>(null).requestConversation(other.getId(), "Hi Ann", asked.callback);
        asked.await("onSuccess");
        Backend.Recorder<BlockUserInteractor.Callback> blocked = new Backend.Recorder<>(BlockUserInteractor.Callback.class);
        // Passing true blocks Ann. After onBlock, her conversation in Bob's inbox must report
        // isBlock.
        new BlockUserInteractor(blocked.callback).blockUser(other.getId(), true);
        blocked.await("onBlock");

        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tab_layout);
        // Tab 2 holds the inbox. The wait needs more adapter items than footers and item 0, the
        // only conversation, flagged as blocked.
        tabLayout.getTabAt(2).select();
        final ListView inbox = (ListView) tabs.findViewById(R.id.section_all_conversation_list);
        Backend.waitFor(() -> inbox.getAdapter() != null && inbox.getAdapter().getCount() > inbox.getFooterViewsCount()
                && ((NetworkdConversation) inbox.getAdapter().getItem(0)).isBlock());
        tabLayout.getTabAt(3).select();
        // Tab 3 holds the profile, whose settings button starts SettingsActivity for a result.
        tabs.findViewById(R.id.activity_your_profile_settings).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(tabs).getNextStartedActivityForResult();
        // Only the low 16 bits are compared with 200, so bits set above them when the request is
        // started are ignored.
        assertEquals(200, toSettings.requestCode & 0xffff);
        settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();

        settings.findViewById(R.id.activity_settings_blocked_users).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // The blocked-users request code, 220, is compared in full.
        assertEquals(220, started.requestCode);
        final BlockUsersListActivity list = Robolectric.buildActivity(BlockUsersListActivity.class, started.intent).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.block_users_listview);
        Backend.waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Item 0 of the row's dialog is the unblock choice, which the report_has_been_unblocked
        // toast confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Backend.awaitToast(list.getString(R.string.report_has_been_unblocked));
        list.onBackPressed();

        // The list's result goes to settings, settings' back result goes to tabs under the intent
        // tabs started, and Ann's inbox row must then be unflagged.
        shadowOf(settings).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settings.onBackPressed();
        assertEquals(221, shadowOf(settings).getResultCode());
        shadowOf(tabs).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertFalse(((NetworkdConversation) inbox.getAdapter().getItem(0)).isBlock());
        Backend.Recorder<BlockUserListInteractor.Callback> now = new Backend.Recorder<>(BlockUserListInteractor.Callback.class);
        // The blocked list is also fetched directly and must be empty.
        new BlockUserListInteractor(now.callback).fetchBlockedUsers();
        assertEquals(0, ((List<?>) now.await("onFetchedBlockedUsers")[0]).size());
    }

    /** Change password: a mismatch, then a wrong current password, is refused; then the password changes and the user is signed out. */
    @Test
    public void changesThePassword() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.activity_settings_change_password).performClick();
        final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((TextView) change.findViewById(R.id.activity_change_password_current)).setText("secret1");
        ((TextView) change.findViewById(R.id.activity_change_password_new)).setText("secret2");
        ((TextView) change.findViewById(R.id.activity_change_password_confirm)).setText("secret3");
        change.findViewById(R.id.activity_change_password_change).performClick();
        // The new and confirm fields differ, so the mismatch toast must appear.
        assertEquals(change.getString(R.string.activity_change_password_mismatch), ShadowToast.getTextOfLatestToast());

        ((TextView) change.findViewById(R.id.activity_change_password_current)).setText("nope12");
        ((TextView) change.findViewById(R.id.activity_change_password_confirm)).setText("secret2");
        shadowOf(Looper.getMainLooper()).idle(); // the button takes a new click once the last one is done
        change.findViewById(R.id.activity_change_password_change).performClick();
        // New and confirm now match, so the wrong current password nope12 must be refused with
        // exactly this text.
        Backend.awaitToast("The current password is not right.");

        ((TextView) change.findViewById(R.id.activity_change_password_current)).setText("secret1");
        shadowOf(Looper.getMainLooper()).idle();
        change.findViewById(R.id.activity_change_password_change).performClick();
        Backend.waitFor(() -> change.isFinishing());
        // On success the screen finishes, starts SignInActivity and leaves no stored user.
        assertEquals(SignInActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertNull(new BaseInteractor<User>(null).getUser());
        Backend.Recorder<SignInInteractor.Callback> signedIn = new Backend.Recorder<>(SignInInteractor.Callback.class);
        // Signing in with secret2 shows the change reached the backend. The returned user must be
        // Bob.
        new SignInInteractor<User>(signedIn.callback).signIn(me.getEmail(), "secret2");
        assertEquals(me.getId(), ((User) signedIn.await("onSuccess")[0]).getId());
    }
}
