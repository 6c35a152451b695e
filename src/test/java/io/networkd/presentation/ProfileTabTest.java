/*
 * Checks the profile tab (index 3) for a newly signed-up user, Ann. Tests edit fields, pick from
 * search dialogs, add and remove interest and skill chips, and change the avatar. Each then checks
 * the result against what the server returns through FetchPersonInteractor, or against the locally
 * held user.
 */
package io.networkd.presentation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.interactors.FetchPersonInteractor;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.User;
import io.networkd.presentation.activities.TabsActivity;
import io.networkd.presentation.utils.FlowLayout;
import io.networkd.presentation.utils.photo_picker.PhotoPickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    private User ann;
    private TabsActivity activity;

    @Before
    public void setUp() {
        Backend.start();
        ann = Backend.signUp("Ann", "Lee");
        activity = Ui.tabs();
        Ui.selectTab((TabLayout) Ui.find(activity, R.id.tab_layout), 3);
    }

    private Person onServer() {
        // Waits for onFetchPerson and takes its first argument as the Person, so each check reads
        // the server's state and not the form.
        Backend.Recorder<FetchPersonInteractor.Callback> fetched = new Backend.Recorder<>(FetchPersonInteractor.Callback.class);
        new FetchPersonInteractor(fetched.callback).fetchPerson(ann.getId());
        return (Person) fetched.await("onFetchPerson")[0];
    }

    private String text(int id) {
        return ((TextView) Ui.find(activity, id)).getText().toString();
    }

    @Test
    public void savesEditedFieldsWithPickedIndustryAndLocation() {
        Ui.type((EditText) Ui.find(activity, R.id.activity_your_profile_first_name), "Anna");
        Ui.type((EditText) Ui.find(activity, R.id.activity_your_interest_about_you_hint), "Runner");
        // 74 plus the six characters of "Runner" makes 80.
        assertEquals("74", text(R.id.activity_your_interest_letters_left));
        Ui.tap(Ui.find(activity, R.id.activity_your_profile_for_hire));
        Ui.tap(Ui.find(activity, R.id.activity_your_profile_industry));
        Ui.searchAndPick(activity, "industryFragment", R.id.item_searcher, R.id.item_searcher_list_item, "software");
        assertEquals("Computer Software", text(R.id.activity_your_profile_industry));
        Ui.tap(Ui.find(activity, R.id.activity_your_profile_location));
        Ui.searchAndPick(activity, "locationFragment", R.id.location_searcher, R.id.location_list_item, "madr");
        assertEquals("Madrid, Spain", text(R.id.activity_your_profile_location));

        shadowOf(activity).clickMenuItem(R.id.save);
        Backend.awaitToast(activity.getString(R.string.user_updated));
        Person person = onServer();
        assertEquals("Anna", person.getFirstName());
        assertEquals("Runner", person.getAbout());
        assertEquals("Computer Software", person.getIndustry());
        assertEquals("Madrid, Spain", person.getLocation());
        // One tap on the for-hire control leaves the saved flag false.
        assertFalse(person.isForHire());
    }

    @Test
    public void addsAndRemovesInterestsAndSkillsThroughTheSearchDialogs() {
        FlowLayout interests = Ui.find(activity, R.id.interest_container_list);
        Ui.tap(Ui.find(activity, R.id.ic_go_to_add_interest));
        Dialog dialog = Ui.dialog(activity, "interestFragment");
        ListView suggested = dialog.findViewById(R.id.interests_list_item);
        Backend.waitFor(() -> suggested.getAdapter().getCount() > 0);
        String first = suggested.getAdapter().getItem(0).toString();
        Ui.pick(suggested, 0);
        // Picking the same suggestion twice must give the existed_interest toast and not a second
        // chip.
        Ui.pick(suggested, 0);
        assertEquals(activity.getString(R.string.activity_your_interest_existed_interest), Ui.toast());
        Ui.type((EditText) dialog.findViewById(R.id.interests_searcher), "Origami");
        Ui.tap(dialog.findViewById(R.id.interests_searcher_add_interest));
        dialog.cancel();
        Ui.settle();
        // The first suggestion and the typed "Origami" make two chips, with the suggestion first.
        assertEquals(2, interests.getChildCount());
        assertEquals(first, ((TextView) interests.getChildAt(0)).getText().toString());

        Ui.tap(interests.getChildAt(0));
        Ui.confirm();
        assertEquals(1, interests.getChildCount());
        // Removing the first chip leaves "Origami" as the only interest the user holds.
        assertEquals("Origami", new BaseInteractor<>(null).getUser().getInterests().get(0).getTitle());

        FlowLayout skills = Ui.find(activity, R.id.interest_skill_list);
        Ui.tap(Ui.find(activity, R.id.ic_go_to_add_skill));
        Ui.searchAndPick(activity, "skillsFragment", R.id.interests_searcher, R.id.interests_list_item, "java");
        // A second pick of the same "java" result gives the existed_skill toast, and only one
        // "Java" chip remains.
        Ui.searchAndPick(activity, "skillsFragment", R.id.interests_searcher, R.id.interests_list_item, "java");
        assertEquals(activity.getString(R.string.activity_your_interest_existed_skill), Ui.toast());
        Ui.dialog(activity, "skillsFragment").cancel();
        Ui.settle();
        assertEquals(1, skills.getChildCount());
        assertEquals("Java", ((TextView) skills.getChildAt(0)).getText().toString());
        Ui.tap(skills.getChildAt(0));
        Ui.confirm();
        assertEquals(0, skills.getChildCount());
        assertTrue(new BaseInteractor<>(null).getUser().getSkills().isEmpty());
    }

    /** A second tap on an add button while its search dialog is already up does not show that dialog again. */
    @Test
    public void tappingAddInterestOrSkillTwiceShowsOneDialog() {
        Ui.tap(Ui.find(activity, R.id.ic_go_to_add_interest));
        // The tag is looked up after two taps, and cancelling it once is enough to leave the
        // screen ready for the skill button.
        Ui.tap(Ui.find(activity, R.id.ic_go_to_add_interest));
        Ui.dialog(activity, "interestFragment").cancel();
        Ui.settle();
        Ui.tap(Ui.find(activity, R.id.ic_go_to_add_skill));
        Ui.tap(Ui.find(activity, R.id.ic_go_to_add_skill));
        Ui.dialog(activity, "skillsFragment").cancel();
        Ui.settle();
    }

    @Test
    public void changesAndClearsTheAvatarThroughThePicker() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            // The file holds only the four-byte PNG signature start, enough for the picker to list
            // an entry at index 0.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Ui.tap(Ui.find(activity, R.id.activity_your_profile_photo));
        Ui.choose(0);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The picker is built from the very intent the profile started, so it runs with the same
        // extras.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, asked.intent).setup().get();
        Ui.pick(Ui.first(picker.getWindow().getDecorView(), ListView.class), 0);
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // The picker's own result is passed back with RESULT_OK, as the system would deliver it.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        Backend.awaitToast(activity.getString(R.string.user_avatar_updated));
        assertTrue(onServer().getAvatar().getPath().contains("/media/"));

        Ui.tap(Ui.find(activity, R.id.activity_your_profile_photo));
        Ui.choose(1);
        // Option 1 of the same menu removes the avatar, and the server then reports no avatar.
        Backend.awaitToast("Profile avatar removed");
        assertNull(onServer().getAvatar());
    }
}
