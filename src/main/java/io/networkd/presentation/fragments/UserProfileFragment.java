/*
 * Shows and edits the signed-in user's profile inside a tab: name, industry, location, for-hire
 * switch, avatar, work history, studies, an about text, interests and skills. onCreate wires a
 * presenter to this fragment and an interactor to that presenter; the interactor holds the current
 * User and results come back through the UserProfileView callbacks such as onSuccess,
 * onUploadImage, onRemoveAvatar, initializeView and signOut. Search dialogs and confirmation
 * dialogs write interests, skills and avatar changes into that User at once, while the text fields
 * and switch are copied into it only when the save menu item runs saveUser. onResume re-reads the
 * User to refresh the fields and the work and study lists.
 */
package io.networkd.presentation.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.background.receivers.OnStartReceiver;
import io.networkd.background.services.ProximityService;
import io.networkd.domain.interactors.UserProfileInteractor;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.Photo;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.domain.vendor.layer.AtlasManager;
import io.networkd.presentation.activities.NetworkdActivity;
import io.networkd.presentation.activities.SettingsActivity;
import io.networkd.presentation.activities.StudyActivity;
import io.networkd.presentation.activities.WorkExperienceActivity;
import io.networkd.presentation.activities.adapters.StudyHistoryListItem;
import io.networkd.presentation.activities.adapters.WorkExperienceListItem;
import io.networkd.presentation.listeners.SearchIndustryView;
import io.networkd.presentation.listeners.SearchInterestView;
import io.networkd.presentation.listeners.SearchLocationView;
import io.networkd.presentation.listeners.SearchSkillView;
import io.networkd.presentation.listeners.TabActivityView;
import io.networkd.presentation.listeners.UserProfileView;
import io.networkd.presentation.presenters.UserProfilePresenter;
import io.networkd.presentation.utils.FlowLayout;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.photo_picker.PhotoPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the profile view contract it implements four search listener interfaces, so the search
 * dialog fragments, which get this fragment as their target, can hand picked interests, skills,
 * locations and industries back to it.
 */
public class UserProfileFragment extends TabFragment<User> implements UserProfileView <User>,
        SearchInterestView, SearchSkillView, SearchLocationView, SearchIndustryView {

    /**
     * One value drives both the input length filter on the about field and the letters-left
     * counter, which shows 80 minus the typed length; for example, 25 typed letters show 55.
     */
    private static final int ABOUT_YOU_MAX_LENGTH = 80;

    @BindView(R.id.activity_your_profile_first_name)
    EditText firstName;
    @BindView(R.id.activity_your_profile_last_name)
    EditText lastName;
    @BindView(R.id.activity_your_profile_for_hire)
    Switch forHire;
    @BindView(R.id.activity_your_profile_photo)
    ImageView avatar;
    @BindView(R.id.activity_your_profile_industry)
    EditText industry;
    @BindView(R.id.activity_your_profile_location)
    EditText location;
    @BindView(R.id.activity_your_profile_work_positions)
    TextView workPositions;
    @BindView(R.id.activity_your_profile_work_experience_list)
    LinearLayout workExperienceList;
    @BindView(R.id.activity_your_profile_study_degrees)
    TextView educationStudy;
    @BindView(R.id.activity_your_profile_study_degree_list)
    LinearLayout educationList;
    @BindView(R.id.activity_your_interest_about_you_hint)
    EditText aboutYou;
    @BindView(R.id.activity_your_interest_letters_left)
    TextView lettersLeft;
    @BindView(R.id.activity_your_interest_subtitle)
    TextView interestSubtitle;
    @BindView(R.id.interest_container_list)
    FlowLayout interestContainer;
    @BindView(R.id.activity_your_skill_subtitle)
    TextView skillSubtitle;
    @BindView(R.id.interest_skill_list)
    FlowLayout skillContainer;

    /**
     * Request code for the settings screen; onActivityResult matches it, and USERS_WERE_UNBLOCKED
     * is the result code under which the unblocked ids arrive in the UNBLOCKED_USERS extra.
     */
    public final static int SETTINGS_VIEW = 200;
    public final static int LIST_BLOCKED_USERS = 220;
    public final static int USERS_WERE_UNBLOCKED = 221;
    public final static String UNBLOCKED_USERS = "unblocked_users";
    private UserProfilePresenter<User> presenter;
    /**
     * All reads and writes of the User go through this interactor, which reports back to the
     * presenter it is built with.
     */
    private UserProfileInteractor<User> interactor;
    private LayoutInflater inflater;
    /**
     * The search dialogs are created once in onCreate and reused; each show call is guarded by
     * isAdded so the same instance is never shown twice.
     */
    private SearchInterestsFragment interestFragment;
    private SearchSkillsFragment skillsFragment;
    private SearchLocationFragment locationFragment;
    private SearchIndustryFragment industryFragment;
    /**
     * Shared builder for the delete confirmation; it stays null until initializeView runs, and
     * createDeleteWarning depends on it.
     */
    private AlertDialog.Builder builder;
    /**
     * Set in onAttach only when the host activity implements TabActivityView; when it stays null,
     * unblocked users are not forwarded and signOut does its own teardown.
     */
    private TabActivityView tabActivityView;

    /**
     * Intent extra holding the list index of the work experience or study to edit; the add flows
     * start the same activities without it.
     */
    public static final String EXTRA_POSITION = "EXTRA_POSITION";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.presenter = new UserProfilePresenter<>(this);
        // The presenter is built first because the interactor takes it as its callback target.
        this.interactor = new UserProfileInteractor<>(this.presenter);
        this.interestFragment = new SearchInterestsFragment();
        this.skillsFragment = new SearchSkillsFragment();
        this.locationFragment = new SearchLocationFragment();
        this.industryFragment = new SearchIndustryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife.bind fills every @BindView field, so no widget field may be touched before
        // this.
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        ButterKnife.bind(this, view);
        // Enables onCreateOptionsMenu, which adds the menu holding the save item handled in
        // onOptionsItemSelected.
        this.setHasOptionsMenu(true);
        // Kept so the interest and skill containers can inflate their chips later.
        this.inflater = inflater;
        this.onInflatedView(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_profile_activity, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, for example after the work or study screens close,
        // so the fields and lists show the interactor's current User.
        User user  = this.interactor.getUser();
        this.updateProfileFields(user);
        this.buildWorkExperience(user.getWorkExperiences());
        this.buildStudyList(user.getStudies());
    }

    /**
     * Null first name, last name, industry or location leave the field's current text as it is
     * instead of clearing it; the about text, interests and skills are set in initializeView
     * instead.
     */
    private void updateProfileFields(User user){
        if (user.getFirstName() != null)
            this.firstName.setText(user.getFirstName());

        if (user.getLastName() != null)
            this.lastName.setText(user.getLastName());

        if (user.getIndustry() != null)
            this.industry.setText(user.getIndustry());

        if (user.getLocation() != null)
            this.location.setText(user.getLocation());

        this.forHire.setChecked(user.isForHire());

        Person person = PersonSingleton.getInstance().getPerson();

        // When PersonSingleton holds a person whose id equals this user's id, that person's avatar
        // is shown instead of the user's; the id comparison calls equals on the person's id.
        if (person != null && person.getId().equals(user.getId())) {
            ImageLoader imageLoader = ImageUtils.getImageLoader(getContext());

            if (person.getAvatar() != null) {
                imageLoader.displayImage(
                        person.getAvatar().getPath(),
                        this.avatar,
                        ImageUtils.getDefaultOptionsForProfile(),
                        ImageUtils.getImageLoadingListener(this.avatar, true));
            }

            // Clearing the singleton makes that override apply once, so the next resume falls back
            // to the user's own avatar.
            PersonSingleton.getInstance().setPerson(null);
        }
        else{
            Photo profileImage = user.getAvatar();

            // Both the photo and its path must be present; otherwise the ImageView keeps whatever
            // image it already shows.
            if (profileImage != null && profileImage.getPath() != null) {
                ImageLoader imageLoader = ImageUtils.getImageLoader(getContext());
                imageLoader.displayImage(profileImage.getPath(),
                        this.avatar,
                        ImageUtils.getDefaultOptionsForProfile(),
                        ImageUtils.getImageLoadingListener(this.avatar, true));
            }

        }
    }

    private void buildWorkExperience(List<WorkExperience> workExperiences){

        // Existing rows are removed first so repeated resumes do not append duplicates.
        this.workExperienceList.removeAllViews();
        // create a list item per each work experience
        int i = 0;
        for (WorkExperience workExperience : workExperiences) {

            WorkExperienceListItem item =
                new WorkExperienceListItem(
                        this.getContext(),
                        workExperience,
                        this.presenter);

            // Each row gets its position in the list, matching the index later passed back for
            // editing.
            this.workExperienceList.addView(item.getView(i));
            i++;
        }

        // Only a count of exactly one uses the singular string; zero and larger counts use the
        // plural, e.g. "0 " or "3 " plus the plural text.
        if (workExperiences.size() == 1) {
            this.workPositions.setText(
                    workExperiences.size() + " " + this.getResources()
                    .getString(R.string.activity_your_profile_work_positions_one));
        } else {
            this.workPositions.setText(
                    workExperiences.size() + " " + this.getResources()
                    .getString(R.string.activity_your_profile_work_positions_more));
        }
    }

    private void buildStudyList(List<Study> studyList){
        // Rebuilt from scratch like the work list, with each row given its list position.
        this.educationList.removeAllViews();
        // create a list item per each study
        int j = 0;
        for (Study study : studyList) {
            StudyHistoryListItem item = new StudyHistoryListItem(this.getContext(),
                    study,
                    this.presenter);
            this.educationList.addView(item.getView(j));
            j++;
        }

        // Exactly one study takes the singular string; zero and any other count take the plural.
        if (studyList.size() == 1) {
            this.educationStudy.setText(studyList.size() + " " + this.getResources().getString(R.string.activity_your_profile_study_degree_one));
        } else {
            this.educationStudy.setText(studyList.size() + " " + this.getResources().getString(R.string.activity_your_profile_study_degree_more));
        }
    }

    /**
     * Copies all six editable values from the widgets into the User and stores it before the
     * online check, so edits are kept locally even when no update is sent.
     */
    private void saveUser () {
        User user = this.interactor.getUser();
        user.setFirstName(this.firstName.getText().toString());
        user.setLastName(this.lastName.getText().toString());
        user.setIndustry(this.industry.getText().toString());
        user.setLocation(this.location.getText().toString());
        user.setForHire(this.forHire.isChecked());
        user.setAbout(this.aboutYou.getText().toString());
        this.interactor.setUser(user);

        if (!this.isOnline()) {
            // Offline, only the error message is shown; no update request goes out and no progress
            // dialog opens.
            super.onError(this.getString(R.string.is_not_online));
        }
        else {
            // When isMissingInfo() is true a message is shown, but the update is still sent.
            if (user.isMissingInfo()) {
                super.onError(this.getString(R.string.case_enough_info));
            }

            // The progress dialog opened here is dismissed in onSuccess once the update result
            // arrives.
            this.getProgressDialog().show();
            this.interactor.updateUser(user);
        }
    }

    @OnClick(R.id.menu_item_settings)
    public void goToSettings() {
        // Started for a result so the SETTINGS_VIEW branch of onActivityResult can receive the
        // list of unblocked users.
        startActivityForResult(new Intent(this.getContext(), SettingsActivity.class), SETTINGS_VIEW);
    }

    @OnClick(R.id.activity_your_profile_set_photo_hint)
    public void changeAvatar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        // The first option reads as update when an avatar exists and as set when the User has
        // none.
        int firstMessage = R.string.activity_your_profile_upload_avatar_options_update;

        if (this.interactor.getUser().getAvatar() == null) {
            firstMessage = R.string.activity_your_profile_upload_avatar_options_set;
        }

        final String[] types = {
                this.getResources().getString(firstMessage),
                this.getResources().getString(R.string.activity_your_profile_upload_avatar_options_clear)
        };

        // The switch depends on array order: index 0 opens the picker, index 1 clears the avatar.
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chooser is closed before acting so it does not stay under the picker or
                // progress dialog.
                dialog.dismiss();
                switch (which) {
                    case 0:
                        UserProfileFragment.this.setAvatar();
                        break;
                    case 1:
                        UserProfileFragment.this.removeAvatar();
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        // requestWindowFeature has to be called before show to take effect.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void setAvatar() {
        // Limits the picker to one photo and starts it with this fragment as caller, so the choice
        // arrives in onActivityResult under PhotoPickerView.REQUEST_CODE.
        PhotoPickerView.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(UserProfileFragment.this.getContext(), UserProfileFragment.this);
    }

    private void removeAvatar() {
        // The avatar is cleared locally and stored before the server call; the placeholder set
        // below appears at once, and onRemoveAvatar later sets the ic_user_g placeholder.
        User user = this.interactor.getUser();
        user.setAvatar(null);
        this.interactor.setUser(user);
        this.getProgressDialog().show();
        this.interactor.removeAvatar(user.getToken());
        this.avatar.setImageResource(R.mipmap.ic_user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful picker result with data; the first path is taken because the
        // picker was limited to one photo.
        if(resultCode == Activity.RESULT_OK && requestCode == PhotoPickerView.REQUEST_CODE && data != null){
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPickerView.KEY_SELECTED_PHOTOS);

            File file = new File(photos.get(0));

            Uri uri = Uri.fromFile(file);
            String decodedImgUri = uri.toString().replaceAll("%20", " ");

            User user = this.interactor.getUser();

            // An existing Photo is reused by changing its path; a new Photo is made only when the
            // User has none.
            if (user.getAvatar() == null) {
                user.setAvatar(new Photo(decodedImgUri));
            }
            else {
                user.getAvatar().setPath(decodedImgUri);
            }

            this.interactor.setUser(user);
            // The upload sends the File itself, while the decoded URI string is what the User
            // stores and what onUploadImage later displays.
            this.uploadAvatar(file);
        }

        // Checked independently of the picker branch; only USERS_WERE_UNBLOCKED reads the intent,
        // and every other settings result code is ignored.
        if (requestCode == SETTINGS_VIEW) {

            switch (resultCode) {
                case USERS_WERE_UNBLOCKED:
                    String[] unblockedUsers = data.getStringArrayExtra(UNBLOCKED_USERS);

                    if (this.tabActivityView != null){
                        this.tabActivityView.updatedBlokedUsers(unblockedUsers);
                    }

                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only hosts implementing TabActivityView are kept; any other host leaves the field null.
        if (context instanceof TabActivityView) {
            this.tabActivityView = (TabActivityView) context;
        }
    }

    private void uploadAvatar(File file) {
        // The progress dialog opened here is dismissed in onUploadImage.
        this.getProgressDialog().show();
        this.interactor.updateAvatar(this.interactor.getUser(), file);
    }

    @OnClick(R.id.activity_your_profile_work_positions)
    public void addWorkExperience() {
        // Focus moves onto the positions label before the work experience screen opens without a
        // position, meaning a new entry.
        this.workPositions.requestFocus();
        Intent intent = new Intent(this.getContext(), WorkExperienceActivity.class);
        this.startActivity(intent);
    }

    @OnClick(R.id.activity_your_profile_study_degrees)
    public void addStudy() {

        // Same pattern as addWorkExperience, opening the study screen without a position.
        this.educationStudy.requestFocus();
        Intent intent = new Intent(this.getContext(), StudyActivity.class);
        this.startActivity(intent);
    }

    @OnClick(R.id.activity_your_interest_display)
    public void addInterest() {
        if (!this.interestFragment.isAdded()) {
            // Setting this fragment as target with request code 1 lets the dialog reach the
            // SearchInterestView callbacks; isAdded prevents a second show while it is open.
            this.interestFragment.setTargetFragment(this, 1);
            this.interestFragment.show(this.getFragmentManager(), "interestFragment");
        }
    }

    @OnClick(R.id.activity_your_skill_display)
    public void addSkill() {
        if (!this.skillsFragment.isAdded()) {
            // Same guard and target setup as the interest dialog, for the skill search.
            this.skillsFragment.setTargetFragment(this, 1);
            this.skillsFragment.show(this.getFragmentManager(), "skillsFragment");
        }
    }

    /**
     * Focus gain and click both open the location dialog because a tap on an already focused field
     * fires no focus change; the isAdded guard keeps the first tap, which fires both, from showing
     * it twice.
     */
    @OnFocusChange(R.id.activity_your_profile_location)
    public void onFocusLocation(boolean hasFocus) {
        if (hasFocus) {
            this.addLocationFragment();
        }
    }


    @OnClick(R.id.activity_your_profile_location)
    public void onClickLocation() {
        this.addLocationFragment();
    }

    private void addIndustryFragment(){
        // Guarded by isAdded since both the focus and the click handlers on the industry field
        // call here.
        if (!this.industryFragment.isAdded()) {
            this.industryFragment.setTargetFragment(this, 1);
            this.industryFragment.show(this.getFragmentManager(), "industryFragment");
        }
    }

    @OnFocusChange(R.id.activity_your_profile_industry)
    public void onFocusIndustry(boolean hasFocus) {
        if (hasFocus) {
            this.addIndustryFragment();
        }
    }

    @OnClick(R.id.activity_your_profile_industry)
    public void onClickIndustry() {
        this.addIndustryFragment();
    }

    private void addLocationFragment(){
        if (!this.locationFragment.isAdded()) {
            this.locationFragment.setTargetFragment(this, 1);
            this.locationFragment.show(this.getFragmentManager(), "locationFragment");
        }
    }

    @Override
    public void onIndustrySelected(String industryName) {
        // Only the field text changes; the User's industry is updated from it in saveUser.
        this.industry.setText(industryName);
    }

    @Override
    public void onIndustryAdded(String industryName) {
        this.industry.setText(industryName);
    }

    @Override
    public String getIndustry() {
        // Returns the field's current text, whereas getLocation returns the value stored on the
        // User, which follows the field only after a save.
        return this.industry.getText().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.e("networkd","onOptionsItemSelected");
        boolean handled;
        switch (item.getItemId()) {
            // The save item runs saveUser and is consumed; any other item goes to the superclass.
            case R.id.save:
                this.saveUser();
                handled = true;
                break;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Dismisses the progress dialog opened by saveUser; the stored User is replaced only when a
     * non-null one is returned, yet the updated toast is shown either way.
     */
    @Override
    public void onSuccess(User user) {
        this.getProgressDialog().dismiss();

        if (user != null) {
            this.interactor.setUser(user);
        }

        this.showCenteredToast(this.getResources().getString(R.string.user_updated));
    }


    @Override
    public void onEditWorkExperience(int position) {

        this.workPositions.requestFocus();
        Intent intent = new Intent(this.getActivity(), WorkExperienceActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        this.startActivity(intent);
    }

    @Override
    public void onEditStudy(int position) {
        this.educationStudy.requestFocus();
        Intent intent = new Intent(this.getActivity(), StudyActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        this.startActivity(intent);
    }

    @Override
    public void onUploadImage(String newPath) {
        ImageLoader imageLoader = ImageUtils.getImageLoader(this.getContext());

        imageLoader.displayImage(
                this.interactor.getUser().getAvatar().getPath(),
                this.avatar,
                ImageUtils.getDefaultOptionsForProfile(),
                ImageUtils.getImageLoadingListener(this.avatar, true));

        this.getProgressDialog().dismiss();
        // The success text is shown through the superclass error display.
        super.onError(this.getResources().getString(R.string.user_avatar_updated));
    }

    @OnClick(R.id.activity_your_profile_logout_button)
    public void signOutIntent(){
        // Asks for confirmation first; only the positive button goes on to signOutChallenge.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

        builder.setMessage(R.string.caption_message_logout)
                .setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UserProfileFragment.this.signOutChallenge();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Shows progress, removes the push device registration when a push code is stored, ends the
     * Layer session when authenticated, then calls signOut.
     */
    private void signOutChallenge(){
        this.showProgressDialog();
        String currentDevice = this.interactor.loadPushCode();

        if (currentDevice != null) {
            this.interactor.removeDevice(currentDevice);
        }

        if (this.interactor.isLayerAuthenticated()) {
            this.interactor.deauthenticateLayer();
        }

        this.signOut();
    }

    /**
     * When hosted by a TabActivityView the host does the sign-out; otherwise this fragment tears
     * down locally and restarts at NetworkdActivity.
     */
    @Override
    public void signOut() {
        if (this.tabActivityView != null) {
            this.tabActivityView.signOut();
        }
        else {
            this.interactor.clearUsers();
            this.dismissProgressDialog();
            ComponentName receiver = new ComponentName(this.getContext(), OnStartReceiver.class);
            PackageManager pm = this.getContext().getPackageManager();
            Intent proximityService = new Intent(UserProfileFragment.this.getActivity(), ProximityService.class);
            // The service is reached through startService with this stop extra.
            proximityService.putExtra("PROXIMITY_SERVICE.stopkey", "stop");
            UserProfileFragment.this.getActivity().startService(proximityService);
            // Disabling the receiver component with DONT_KILL_APP changes its state without ending
            // the running process.
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // Turns off auth sync and detaches both message and conversation listeners by passing
            // null.
            AtlasManager.getInstance().setAuthSync(false);
            AtlasManager.getInstance().registerNewMessageListener(null);
            AtlasManager.getInstance().registerNewConversationListener(null);
            // Starts NetworkdActivity through newClearIntent and finishes the host activity so the
            // profile cannot be returned to.
            this.newClearIntent(NetworkdActivity.class);
            this.getActivity().finish();
        }
    }

    /**
     * The subtitle counts all interests, but at most ten chips are drawn: chipsShown is compared
     * before it increments, so passes 0 to 9 draw and the eleventh breaks; 14 interests show "14 "
     * plus the text and ten chips.
     */
    private void updateInterestsContainer() {
        this.interestContainer.removeAllViews();

        int chipsShown = 0;
        List<Interest> myInterests = this.interactor.getUser().getInterests();

        if (myInterests.size() == 1) {
            this.interestSubtitle.setText(myInterests.size() + " " + this.getResources().getString(R.string.activity_your_interest_one));
        } else {
            this.interestSubtitle.setText(myInterests.size() + " " + this.getResources().getString(R.string.activity_your_interest_more));
        }

        int i = 0;
        for (final Interest interest : myInterests) {
            if (chipsShown++ >= 10) {
                break;
            }

            // Chips are drawn in list order from the start, so each captured index equals the
            // interest's position in the User's list, which the delete dialog removes by.
            final int index = i++;
            final TextView interestView =
                    (TextView) this.inflater.inflate(R.layout.interest_list_item_version, this.interestContainer, false);
            interestView.setText(interest.getTitle());
            this.interestContainer.addView(interestView);
            interestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileFragment.this.createDeleteWarning(index, true, interest.getTitle());
                }
            });
        }
    }

    /**
     * Unlike interests, every skill gets a chip, with no limit on the count.
     */
    private void updateSkillsContainer() {
        this.skillContainer.removeAllViews();
        List<Skill> mySkills = this.interactor.getUser().getSkills();

        if (mySkills.size() == 1) {
            this.skillSubtitle.setText(mySkills.size() + " " + this.getResources().getString(R.string.activity_your_skill_one));
        } else {
            this.skillSubtitle.setText(mySkills.size() + " " + this.getResources().getString(R.string.activity_your_skill_more));
        }

        int i = 0;
        for (final Skill skill : mySkills) {
            // The captured index matches the skill's list position; the container is rebuilt after
            // each delete so indices stay aligned.
            final int index = i++;
            TextView skillView =
                    (TextView) this.inflater.inflate(R.layout.interest_list_item_version, this.skillContainer, false);
            skillView.setText(skill.getTitle());
            this.skillContainer.addView(skillView);
            skillView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserProfileFragment.this.createDeleteWarning(index, false, skill.getTitle());
                }
            });
        }
    }

    /**
     * Reuses the shared builder, so each call overwrites the previous message and buttons; it
     * depends on initializeView having created the builder.
     */
    private void createDeleteWarning (final int index, final boolean interest, String title){
        this.builder.setMessage(String.format(this.getResources().getString(R.string.caption_message_delete_interest),title))
                .setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        User user = UserProfileFragment.this.interactor.getUser();
                        if (interest) {
                            // Because index is an int, List.remove removes by position, not by
                            // matching object.
                            user.getInterests().remove(index);
                        } else {
                            user.getSkills().remove(index);
                        }

                        UserProfileFragment.this.interactor.setUser(user);

                        if (interest) {
                            // Rebuilding the container reassigns chip indices after the list
                            // shifted, so later deletes hit the right item.
                            UserProfileFragment.this.updateInterestsContainer();
                        } else {
                            UserProfileFragment.this.updateSkillsContainer();
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        this.builder.create().show();
    }


    private void setAboutYouBehavior(){

        InputFilter[] filterArray = new InputFilter[1];
        // The filter blocks typing beyond 80 characters and also trims text set through setText.
        filterArray[0] = new InputFilter.LengthFilter(ABOUT_YOU_MAX_LENGTH);
        this.aboutYou.setFilters(filterArray);
        this.aboutYou.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                // Recomputed after every change, e.g. 80 minus 80 typed letters gives 0.
                int lettersIn = text.length();
                int left = ABOUT_YOU_MAX_LENGTH - lettersIn;
                UserProfileFragment.this.lettersLeft.setText(String.valueOf(left));
            }
        });
    }

    @Override
    public void onInterestSelected(Interest interest) {
        interest.setSelected(true);
        List<Interest> userInterests = this.interactor.getUser().getInterests();
        if (!userInterests.contains(interest)) {
            this.interactor.addInterest(interest);
            this.updateInterestsContainer();
        }
    }

    @Override
    public void onAddInterest(String interestName) {
        Interest newInterest = new Interest(interestName, true);
        this.interactor.addInterest(newInterest);
        this.updateInterestsContainer();
    }

    @Override
    public void onSkillSelected(Skill skill) {
        skill.setSelected(true);
        List<Skill> userSkills = this.interactor.getUser().getSkills();
        if (!userSkills.contains(skill)) {
            this.interactor.addSkill(skill);
            this.updateSkillsContainer();
        }
    }

    @Override
    public void onAddSkill(String skillName) {
        Skill newSkill = new Skill(skillName, true);
        this.interactor.addSkill(newSkill);
        this.updateSkillsContainer();
    }

    @Override
    public void onLocationSelected(String location) {
        this.location.setText(location);
        User user = this.interactor.getUser();
        this.interactor.setUser(user);
    }

    @Override
    public void onLocationAdded(String location) {
        this.location.setText(location);
        User user = this.interactor.getUser();
        this.interactor.setUser(user);
    }

    @Override
    public String getLocation() {
        return this.interactor.getUser().getLocation();
    }

    @Override
    public void onRemoveAvatar(String message) {
        this.dismissProgressDialog();
        this.showCenteredToast(message);
        this.avatar.setImageResource(R.mipmap.ic_user_g);
    }

    /**
     * The length filter and watcher are set before the about text is loaded, so that setText both
     * trims to the limit and fills the letters-left counter; the delete builder is created here,
     * after the chips that use it are drawn.
     */
    @Override
    public void initializeView() {
        this.setAboutYouBehavior();
        this.aboutYou.setText(this.interactor.getUser().getAbout());
        this.updateInterestsContainer();
        this.updateSkillsContainer();
        this.builder = new AlertDialog.Builder(this.getContext());
        Log.d("aapdl","DEBUG false");
    }

}
