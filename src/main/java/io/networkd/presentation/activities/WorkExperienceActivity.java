/*
 * Screen for creating or editing one work experience entry of the current user. onCreate builds
 * the interactor around a presenter and reads the user. When an EXTRA_POSITION index arrives in
 * the intent, it pulls that entry out of the user's list and fills the form from it. Company and
 * location are picked through two dialog fragments, created once and reused, which report back
 * through onCompanySelected and the location callbacks. Saving checks the required fields and the
 * date order, then either re-adds the edited entry with its old id and stores the whole user, or
 * hands a new entry to the interactor; deleting just stores the user without the removed entry.
 */
package io.networkd.presentation.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.data.storage.remote.models.SuggestCompany;
import io.networkd.domain.interactors.WorkExperienceInteractor;
import io.networkd.domain.models.User;
import io.networkd.domain.models.WorkExperience;
import io.networkd.presentation.fragments.SearchCompanyFragment;
import io.networkd.presentation.fragments.SearchLocationFragment;
import io.networkd.presentation.listeners.SearchCompanyView;
import io.networkd.presentation.listeners.SearchLocationView;
import io.networkd.presentation.listeners.WorkExperienceView;
import io.networkd.presentation.presenters.WorkExperiencePresenter;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.widget.EditTextViewDatePicker;

import java.util.List;

public class WorkExperienceActivity extends BaseActivity<List<SuggestCompany>>
        implements WorkExperienceView<List<SuggestCompany>>, SearchCompanyView, SearchLocationView {

    /**
     * Created in onCreate with a presenter bound to this screen; every save and delete goes
     * through it.
     */
    private WorkExperienceInteractor interactor;
    /**
     * Read once in onCreate; loadWorkExperience removes an entry from its list, and saving or
     * deleting writes this same object back.
     */
    private User user;
    /**
     * Non-null only when editing; holds the entry removed from the user's list, whose id the saved
     * copy reuses.
     */
    private WorkExperience workExperience;
    /**
     * Logo path stored with the entry; it comes from the loaded entry or the chosen company and
     * may stay null.
     */
    private String pathLogo; //Deberia estar dentro de WorkExperience?
    ImageLoader imageLoader;
    /**
     * Both dialogs are built once in onCreate and shown again on each request, so isAdded checks
     * stop a second show while one is open.
     */
    private SearchCompanyFragment companyFragment;
    private SearchLocationFragment locationFragment;

    @BindView(R.id.main_layout) ScrollView mainLayout;
    @BindView(R.id.activity_experience_title) protected TextView title;
    @BindView(R.id.activity_experience_job_title) protected EditText jobTitle;
    @BindView(R.id.ic_company_logo) protected ImageView jobLogo;
    @BindView(R.id.activity_experience_job_company) protected AutoCompleteTextView jobCompany;
    @BindView(R.id.activity_experience_job_from) protected EditTextViewDatePicker jobFrom;
    @BindView(R.id.activity_experience_job_to) protected EditTextViewDatePicker jobTo;
    @BindView(R.id.activity_experience_job_currently) protected Switch jobCurrently;
    @BindView(R.id.activity_experience_job_location) protected EditText jobLocation;
    @BindView(R.id.activity_experience_job_description) protected EditText jobDescription;
    @BindView(R.id.activity_experience_job_delete) protected Button jobDelete;
    @BindView(R.id.activity_experience_job_to_container) protected TextInputLayout jobToContainer;

    /**
     * Both date fields open a month-and-year picker, giving the month/year text that
     * toSortableDate later splits.
     */
    @OnClick(R.id.activity_experience_job_from)
    public void onDateFromClicked(){jobFrom.buildDialog(EditTextViewDatePicker.TYPE_MONTH_YEAR);}

    @OnClick(R.id.activity_experience_job_to)
    public void onDateToClicked(){jobTo.buildDialog(EditTextViewDatePicker.TYPE_MONTH_YEAR);}

    /**
     * Asks for confirmation first; only the erase button writes anything.
     */
    @OnClick(R.id.activity_experience_job_delete)
    public void onDeleteJob(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.caption_message_work_experience)
                .setPositiveButton(R.string.erase, new DialogInterface.OnClickListener() {

                    // The entry was already taken out of the user's list when loaded, so saving the user erases it
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        interactor.setUser(user);
                        // Leaves the screen after the user has been stored without the entry.
                        onBackPressed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns true for every action, so the keyboard's own handling is always consumed; only NEXT
     * moves on, by opening the start date picker.
     */
    @OnEditorAction(R.id.activity_experience_job_location)
    public boolean onNextJobLocation(int action){
        if (action == EditorInfo.IME_ACTION_NEXT) {
            onDateFromClicked();
        }
        return true;
    }

    /**
     * Hiding the container as well removes the label and its space, not just the field; the end
     * date text is still read on save.
     */
    @OnCheckedChanged(R.id.activity_experience_job_currently)
    public void onCurrentlyChange(boolean isCurrentlyChecked){
        if(isCurrentlyChecked){
            jobTo.setVisibility(View.GONE);
            jobToContainer.setVisibility(View.GONE);
        }else{
            jobTo.setVisibility(View.VISIBLE);
            jobToContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same SearchCompanyFragment instance is reused; its arguments are replaced on every show
     * and carry the placeholder icon under "resource". Like the location dialog, it is shown only
     * when not already added, as focus and click can both fire for one tap.
     */
    @OnFocusChange(R.id.activity_experience_job_company)
    public void onFocusCompany(boolean active) {
        if(active && !companyFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putInt("resource", R.mipmap.ic_company_building);
            companyFragment.setArguments(bundle);
            companyFragment.show(getSupportFragmentManager(), "alertFragment");
        }
    }

    /**
     * Same guarded show as onFocusCompany, for a tap on the field when it already has focus.
     */
    @OnClick(R.id.activity_experience_job_company)
    public void onClickCompany() {
        if (!companyFragment.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putInt("resource", R.mipmap.ic_company_building);
            companyFragment.setArguments(bundle);
            companyFragment.show(getSupportFragmentManager(), "alertFragment");
        }
    }

    @OnFocusChange(R.id.activity_experience_job_location)
    public void onFocusLocation(boolean active){
        if(active) {
            addLocationFragment();
        }
    }

    @OnClick(R.id.activity_experience_job_location)
    public void onClickLocation(){
        addLocationFragment();
    }

    /**
     * Shared by the focus and click handlers; the isAdded guard keeps one tap from showing the
     * dialog twice.
     */
    private void addLocationFragment(){
        if (!locationFragment.isAdded()) {
            locationFragment.show(getSupportFragmentManager(), "locationFragment");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.menu.menu_work_experience_activity);
        setContentView(R.layout.activity_work_experience);
        // Binding must follow setContentView, because the lookups search the layout that was just
        // set.
        ButterKnife.bind(this);

        // Init presenters
        interactor = new WorkExperienceInteractor(new WorkExperiencePresenter<List<SuggestCompany>>
                (this));
        // The user must be read before loadWorkExperience, which removes the edited entry from its
        // list.
        user = interactor.getUser();
        imageLoader = ImageUtils.getImageLoader(this);

        jobFrom.setMessage(R.string.activity_experience_job_from);
        jobFrom.setMaxDate(true);
        jobTo.setMessage(R.string.activity_experience_job_to);
        jobTo.setMaxDate(true);

        //Creamos los Alert que se utilizan varias  veces
        companyFragment = new SearchCompanyFragment();
        locationFragment = new SearchLocationFragment();

        // Runs last because it needs the bound views, the user and the image loader.
        loadWorkExperience();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and save are handled here; any other item goes to the base class.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.save:
                // On a failed check saveWorkExperience has already shown an error, so the screen
                // stays open.
                if (saveWorkExperience()){
                    super.onBackPressed();
                }
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Returns true once the entry is stored. The required title and company are checked first, and
     * a validateEmpty result of -1 is what lets saving go on. The date range is checked next. Each
     * failure shows its own error text and returns false.
     */
    private boolean saveWorkExperience(){
        if(interactor.validateEmpty(jobTitle, jobCompany) == -1){
            WorkExperience workExp = new WorkExperience(jobTitle.getText().toString(), jobCompany.getText().toString(),
                    jobFrom.getText().toString(), jobTo.getText().toString(), jobCurrently.isChecked(), pathLogo,
                    jobLocation.getText().toString(), jobDescription.getText().toString());

            // Dates pass when either one is empty or the start is not after the end. Example: from
            // 11/2014 and to 03/2015 become 201411 and 201503, which compare below zero, so saving
            // goes on; swapping the two dates gives the date error.
            if(((workExp.getDateFrom() == null || workExp.getDateFrom().isEmpty()) ||
                    (workExp.getDateTo() == null || workExp.getDateTo().isEmpty())) ||
                    toSortableDate(workExp.getDateFrom()).compareTo(toSortableDate(workExp.getDateTo())) <= 0) {

                // Stored dates gain a leading day, so 03/2015 becomes 01/03/2015; empty dates stay
                // empty.
                if(workExp.getDateFrom() != null && !workExp.getDateFrom().isEmpty()) {
                    workExp.setDateFrom("01/" + workExp.getDateFrom());
                }
                if(workExp.getDateTo() != null && !workExp.getDateTo().isEmpty()) {
                    workExp.setDateTo("01/" + workExp.getDateTo());
                }

                //Si viene de editar, es decir que no es null asignamos el mismo id al workexp
                if (workExperience != null) {
                    // The edited copy reuses the old id and is appended to the list, so it moves
                    // to the end; the whole user is then stored.
                    workExp.setId(workExperience.getId());
                    user.getWorkExperiences().add(workExp);
                    interactor.setUser(user);
                } else {
                    // New entries go through the interactor rather than through the user list.
                    interactor.addWorkExperience(workExp);
                }
                return true;
            }else{
                super.onError(getResources().getString(R.string.date_to_greater_date_from));
                return false;
            }
        }else{
            super.onError(getResources().getString(R.string.case_work_experience_req_fields));
            return false;
        }
    }

    /**
     * Turns month/year into year followed by month so that plain string order follows time, e.g.
     * 03/2015 gives 201503. It expects two-digit months, and text without a slash throws.
     */
    private String toSortableDate(String date) {
        String[] dateSplit = date.split("/");
        return dateSplit[1] + dateSplit[0];
    }

    /**
     * The building icon is the placeholder when the path is null or fails to load; any exception
     * from the loader is ignored so it does not interrupt the caller.
     */
    private void setImageLogo(){
        try {
            imageLoader.displayImage(pathLogo, jobLogo, ImageUtils.getDefaultOptions(R.mipmap.ic_company_building), ImageUtils.getImageLoadingListener(jobLogo, false));
        }catch(Exception e){}
    }

    private void loadWorkExperience(){
        // -1 is the default when no index was passed, which means a new entry.
        int position = getIntent().getIntExtra("EXTRA_POSITION", -1);
        if(position != -1){
            title.setText(getResources().getString(R.string.activity_experience_title_edit));
            // Removing the entry now is what lets delete work by simply storing the user, and lets
            // save re-add the edited copy without a duplicate.
            workExperience = user.getWorkExperiences().remove(position);
            jobTitle.setText(workExperience.getTitle());
            jobCompany.setText(workExperience.getCompany());
            // Short forms go into the date fields; saveWorkExperience adds the day back.
            jobFrom.setText(workExperience.getDateFromShort());
            jobTo.setText(workExperience.getDateToShort());
            jobCurrently.setChecked(workExperience.isCurrentlyHere());
            jobLocation.setText(workExperience.getLocation());
            jobDescription.setText(workExperience.getDescription());
            pathLogo = workExperience.getCompanyLogo();
            setImageLogo();
            // Delete is offered only when editing.
            jobDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompanySelected(String name, String logo) {
        // pathLogo takes the new value even when it is null, but the image is reloaded only for a
        // non-null logo.
        pathLogo = logo;
        jobCompany.setText(name);
        if(logo != null) {
            setImageLogo();
        }
    }

    @Override
    public String getCompanyName() {
        return jobCompany.getText().toString();
    }

    /**
     * Also updates the loaded entry, which is what getLocation reports back.
     */
    @Override
    public void onLocationSelected(String newLocation) {
        jobLocation.setText(newLocation);
        if (workExperience != null) {
            workExperience.setLocation(newLocation);
        }
    }

    /**
     * Same effect as onLocationSelected, for a location that was added rather than picked.
     */
    @Override
    public void onLocationAdded(String newLocation) {
        jobLocation.setText(newLocation);
        if (workExperience != null) {
            workExperience.setLocation(newLocation);
        }
    }

    @Override
    public String getLocation() {
        // Gives the loaded entry's location, or an empty string while creating, not the field's
        // current text.
        return (workExperience != null) ? workExperience.getLocation() : "";
    }

    @Override
    public View getContainerLayout() {
        // The root scroll view is returned as this screen's container.
        return mainLayout;
    }
}
