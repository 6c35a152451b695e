/*
 * Walks the add, edit and delete flows for work experience and study entries. setUp signs up a
 * user and opens the tabs screen on its profile page. open taps a button and builds the activity
 * the tabs screen asked to start, since Robolectric only records started activities. save clicks
 * the save item and, when the screen closes, pauses and resumes the tabs screen so its profile
 * rows are rebuilt. Each test checks that a save with missing fields is refused, the stored values
 * after a save, that an edit keeps the entry's id, and that a confirmed delete empties both
 * storage and the profile rows.
 */
package io.networkd.presentation;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.networkd.Backend;
import io.networkd.R;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;
import io.networkd.presentation.activities.StudyActivity;
import io.networkd.presentation.activities.TabsActivity;
import io.networkd.presentation.activities.WorkExperienceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work experience and study entries, added from the profile tab, then edited and deleted from their rows. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    /**
     * Kept as a controller so save and the tests can pause and resume the tabs screen.
     */
    private ActivityController<TabsActivity> tabs;

    @Before
    public void setUp() {
        Backend.start();
        Backend.signUp("Ann", "Lee");
        tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        // Tab 3 is the profile page with the add buttons and entry rows.
        Ui.selectTab((TabLayout) Ui.find(tabs.get(), R.id.tab_layout), 3);
    }

    /** Taps the profile view and starts the screen it asks for. */
    private <A extends Activity> A open(View button, Class<A> screen) {
        Ui.tap(button);
        // getNextStartedActivity takes the intent off the queue, so each call opens the latest
        // screen requested.
        return Robolectric.buildActivity(screen, shadowOf(tabs.get()).getNextStartedActivity()).setup().get();
    }

    /** Saves the screen's entry; true when the screen closed. */
    private boolean save(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.save);
        // Pause and resume only when the screen closed; a refused save leaves the tabs screen
        // untouched.
        if (screen.isFinishing()) tabs.pause().resume();
        return screen.isFinishing();
    }

    private static void date(Activity screen, int field, int year, int month) {
        Ui.tap(Ui.find(screen, field));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 with day 1 is shown as "03/2015" and stored
        // as "01/03/2015".
        picker.getDatePicker().updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void type(Activity screen, int field, String text) {
        Ui.type((EditText) Ui.find(screen, field), text);
    }

    private static String text(View root, int id) {
        return ((TextView) Ui.find(root, id)).getText().toString();
    }

    private static User stored() {
        // Reads the stored user directly; the null callback is never called on this path.
        return new BaseInteractor<>(null).getUser();
    }

    @Test
    public void workExperienceIsAddedEditedAndDeleted() {
        WorkExperienceActivity add = open(Ui.find(tabs.get(), R.id.ic_go_to_add_work_experience), WorkExperienceActivity.class);
        Ui.tap(Ui.find(add, R.id.activity_experience_job_company));
        Ui.find(add, R.id.activity_experience_job_company).performClick(); // the same tap's click
        // The company search for "goo" is opened and the first matching company is picked.
        Ui.searchAndPick(add, "alertFragment", R.id.company_searcher, R.id.company_list_item, "goo");
        // Title and dates are still empty, so the save is refused with the required-fields toast.
        assertFalse(save(add));
        // The toast's text is read from its message view, which the toast shadow puts in place for
        // text toasts.
        assertEquals(add.getString(R.string.case_work_experience_req_fields), Ui.toast());
        type(add, R.id.activity_experience_job_title, "Engineer");
        date(add, R.id.activity_experience_job_from, 2015, 2);
        // Month 4 gives the stored end date "01/05/2017".
        date(add, R.id.activity_experience_job_to, 2017, 4);
        assertEquals("03/2015", text(add.getWindow().getDecorView(), R.id.activity_experience_job_from));
        Ui.tap(Ui.find(add, R.id.activity_experience_job_location));
        Ui.searchAndPick(add, "locationFragment", R.id.location_searcher, R.id.location_list_item, "berl");
        assertTrue(save(add));
        WorkExperience job = stored().getWorkExperiences().get(0);
        assertEquals("Google", job.getCompany());
        // The logo path ends with the picked company's domain plus ".png".
        assertTrue(job.getCompanyLogo().endsWith("google.com.png"));
        assertEquals("01/03/2015", job.getDateFrom());
        assertEquals("01/05/2017", job.getDateTo());
        assertEquals("Berlin, Germany", job.getLocation());

        LinearLayout rows = Ui.find(tabs.get(), R.id.activity_your_profile_work_experience_list);
        assertEquals("Engineer", text(rows.getChildAt(0), R.id.work_experience_list_item_title));
        WorkExperienceActivity edit = open(Ui.find(rows.getChildAt(0), R.id.ic_edit_work_experience), WorkExperienceActivity.class);
        assertEquals("Google", text(edit.getWindow().getDecorView(), R.id.activity_experience_job_company));
        type(edit, R.id.activity_experience_job_title, "Lead");
        assertTrue(save(edit));
        assertEquals(1, stored().getWorkExperiences().size());
        // Editing rewrites the same entry: one job, with the id it had before.
        assertEquals(job.getId(), stored().getWorkExperiences().get(0).getId());
        assertEquals("Lead", text(rows.getChildAt(0), R.id.work_experience_list_item_title));

        WorkExperienceActivity delete = open(Ui.find(rows.getChildAt(0), R.id.ic_edit_work_experience), WorkExperienceActivity.class);
        Ui.tap(Ui.find(delete, R.id.activity_experience_job_delete));
        // Confirms the delete dialog before the screen closes.
        Ui.confirm();
        assertTrue(delete.isFinishing());
        assertTrue(stored().getWorkExperiences().isEmpty());
        tabs.pause().resume();
        // After the tabs screen resumes, the profile has no job rows left.
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void studyIsAddedEditedAndDeleted() {
        StudyActivity add = open(Ui.find(tabs.get(), R.id.ic_go_to_add_study), StudyActivity.class);
        View degree = Ui.find(add, R.id.activity_study_degree);
        Ui.tap(degree);
        Ui.tap(degree);
        Ui.searchAndPick(add, "degreeFragment", R.id.item_searcher, R.id.item_searcher_list_item, "master of sc");
        assertFalse(save(add));
        assertEquals(add.getString(R.string.case_study_req_fields), Ui.toast());
        Ui.tap(Ui.find(add, R.id.activity_study_institution));
        Ui.find(add, R.id.activity_study_institution).performClick(); // the same tap's click
        Ui.searchAndPick(add, "alertFragment", R.id.company_searcher, R.id.company_list_item, "ibm");
        boolean[] focused = {false};
        // Records focus changes, to check that picking a date leaves the date field focused.
        Ui.find(add, R.id.activity_study_date_from).setOnFocusChangeListener((field, has) -> focused[0] = has);
        date(add, R.id.activity_study_date_from, 2010, 8);
        assertTrue(focused[0]);
        date(add, R.id.activity_study_date_to, 2012, 5);
        assertTrue(save(add));
        Study study = stored().getStudies().get(0);
        assertEquals("Master of Science", study.getDegree());
        assertEquals("IBM", study.getInstitution());
        // Month 8 is September, stored as "01/09/2010".
        assertEquals("01/09/2010", study.getDateFrom());

        LinearLayout rows = Ui.find(tabs.get(), R.id.activity_your_profile_study_degree_list);
        StudyActivity edit = open(Ui.find(rows.getChildAt(0), R.id.ic_edit_study), StudyActivity.class);
        assertEquals("IBM", text(edit.getWindow().getDecorView(), R.id.activity_study_institution));
        type(edit, R.id.activity_study_description, "Thesis on search");
        assertTrue(save(edit));
        // The edited study keeps its id, and the new description is stored.
        assertEquals(study.getId(), stored().getStudies().get(0).getId());
        assertEquals("Thesis on search", stored().getStudies().get(0).getDescription());

        StudyActivity delete = open(Ui.find(rows.getChildAt(0), R.id.ic_edit_study), StudyActivity.class);
        Ui.tap(Ui.find(delete, R.id.activity_study_delete));
        Ui.confirm();
        assertTrue(delete.isFinishing());
        assertTrue(stored().getStudies().isEmpty());
        tabs.pause().resume();
        // The deleted study's row is gone once the tabs screen resumes.
        assertEquals(0, rows.getChildCount());
    }
}
