/*
 * Edits or adds one education entry on the user's profile. onCreate builds the interactor and
 * presenter, reads the user, sets up the date pickers and loads the entry at the intent's
 * EXTRA_POSITION. Loading removes that entry from the user's study list, so later saves or deletes
 * work on a list without it. Tapping institution or degree opens a search dialog, and the picks
 * come back through onCompanySelected, onDegreeSelected and onDegreeAdded. Saving checks the
 * fields and date order and adds a day to each date, then re-adds an edited study under its old id
 * or adds a new one; deleting just saves the user as loaded.
 */
package io.networkd.presentation.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.data.storage.remote.models.SuggestCompany;
import io.networkd.domain.interactors.StudyInteractor;
import io.networkd.domain.models.Study;
import io.networkd.domain.models.User;
import io.networkd.presentation.fragments.SearchCompanyFragment;
import io.networkd.presentation.fragments.SearchDegreeFragment;
import io.networkd.presentation.listeners.SearchCompanyView;
import io.networkd.presentation.listeners.SearchDegreeView;
import io.networkd.presentation.listeners.StudyView;
import io.networkd.presentation.presenters.StudyPresenter;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.widget.EditTextViewDatePicker;

import java.util.List;

public class StudyActivity extends BaseActivity<List<SuggestCompany>> implements StudyView<List<SuggestCompany>>, SearchCompanyView, SearchDegreeView {

    @BindView(R.id.main_layout)
    ScrollView mainLayout;
    @BindView(R.id.activity_study_title)
    TextView title;
    @BindView(R.id.activity_study_institution)
    EditText institution;
    @BindView(R.id.activity_study_degree)
    EditText degree;
    @BindView(R.id.ic_institution_logo)
    ImageView logo;
    @BindView(R.id.activity_study_date_from)
    EditTextViewDatePicker dateFrom;
    @BindView(R.id.activity_study_date_to)
    EditTextViewDatePicker dateTo;
    @BindView(R.id.activity_study_description)
    EditText description;
    @BindView(R.id.activity_study_delete)
    Button educationDelete;

    private SearchCompanyFragment companyFragment;
    private SearchDegreeFragment degreeFragment;

    /**
     * Logo URL of the institution. It is set from the loaded study or from a search pick, may be
     * null, and is stored as-is in the saved study.
     */
    private String pathLogo;
    private boolean created = true;
    /**
     * Study being edited, taken out of the user's list in loadStudy. It is null when adding, and
     * saveEducation uses that to choose between update and add.
     */
    private Study study;
    private StudyInteractor interactor;
    private User user;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.menu.menu_study_activity);
        setContentView(R.layout.activity_study);
        ButterKnife.bind(this);

        //---obtener el usuario---
        interactor = new StudyInteractor(new StudyPresenter<>(this));
        // The user is read once here. Later edits change this in-memory object and are sent back
        // through interactor.setUser.
        user = interactor.getUser();
        imageLoader = ImageUtils.getImageLoader(this);

        //---Configurar date picker---
        dateFrom.setMessage(R.string.activity_experience_job_from);
        dateFrom.setMaxDate(true);
        dateTo.setMessage(R.string.activity_experience_job_to);
        dateTo.setMaxDate(false);


        //---obtener el fragmento---
        companyFragment = new SearchCompanyFragment();
        degreeFragment = new SearchDegreeFragment();
        //---cargar estudio---
        loadStudy();

    }

    @OnClick(R.id.activity_study_date_from)
    public void onDateFromClicked() {
        dateFrom.buildDialog(EditTextViewDatePicker.TYPE_MONTH_YEAR);
    }

    @OnClick(R.id.activity_study_date_to)
    public void onDateToClicked() {
        dateTo.buildDialog(EditTextViewDatePicker.TYPE_MONTH_YEAR);
    }

    @OnClick(R.id.activity_study_delete)
    public void onDeleteEducation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.caption_message_study)
                .setPositiveButton(R.string.erase, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Deletion needs no remove call: loadStudy already took the study out of
                        // user's list, so confirming only passes that user to setUser and leaves.
                        // Cancel just closes the dialog.
                        interactor.setUser(user);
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

    @OnFocusChange(R.id.activity_study_degree)
    public void onFocusDegree(boolean hasFocus) {
        if (hasFocus) {
            addDegreeFragment();
        }
    }

    @OnClick(R.id.activity_study_degree)
    public void onClickDegree() {
        addDegreeFragment();
    }

    /**
     * Focus and click both call this, so a tap that also focuses the field can reach it twice. The
     * isAdded check stops the dialog from being shown while it is already attached.
     */
    private void addDegreeFragment() {
        if (!degreeFragment.isAdded() && !created) {
            degreeFragment.show(getSupportFragmentManager(), "degreeFragment");
        }
        //---la primera llamada tras crear la vista no muestra el dialogo---
        created = false;
    }

    @OnFocusChange(R.id.activity_study_institution)
    public void onFocusInstitution(boolean hasFocus) {
        // Focus and click both open this dialog, so it is shown only when not already added.
        if (hasFocus && !companyFragment.isAdded()) {
            // The resource argument passes the school building icon to the company search dialog.
            // The arguments are set again before each show.
            Bundle args = new Bundle();
            args.putInt("resource", R.mipmap.ic_school_building);
            companyFragment.setArguments(args);
            companyFragment.show(getSupportFragmentManager(), "alertFragment");
        }
    }

    @OnClick(R.id.activity_study_institution)
    public void onClickInstitution() {
        if (!companyFragment.isAdded()) {
            Bundle args = new Bundle();
            args.putInt("resource", R.mipmap.ic_school_building);
            companyFragment.setArguments(args);
            companyFragment.show(getSupportFragmentManager(), "alertFragment");
        }
    }

    /**
     * Home finishes without saving. Save leaves only when saveEducation returns true, so a
     * validation error keeps the screen open with the entered values.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            case R.id.save:
                if (saveEducation()) {
                    super.onBackPressed();
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Metodo para almacenar un estudio
     *
     * @return boolean
     */
    private boolean saveEducation() {
        Study study;


        // validar los campos
        if (interactor.validateEmpty(institution, degree) == -1) {
            study = new Study(degree.getText().toString(), institution.getText().toString(),
                    dateFrom.getText().toString(), dateTo.getText().toString(),
                    pathLogo, description.getText().toString());

            // Dates are compared only when both are non-empty, so an open end date skips the
            // check. Equal dates pass, because only a positive comparison fails.
            if (study.getDateFrom() != null) {
                if (!study.getDateFrom().isEmpty() && study.getDateTo() != null && !study.getDateTo().isEmpty()) {
                    // The strings compare correctly as text because toSortableDate puts the year
                    // first. For example, "201503" is after "201411".
                    if (toSortableDate(study.getDateFrom()).compareTo(toSortableDate(study.getDateTo())) > 0) {
                        super.onError(getResources().getString(R.string.date_to_greater_date_from));
                        return false;
                    }
                }
            }
            //---concatenar el dia al mes---
            if (study.getDateFrom() != null && !study.getDateFrom().isEmpty()) {
                // The day is added after the comparison, so toSortableDate still sees MM/YYYY. For
                // example, 03/2015 is stored as 01/03/2015.
                study.setDateFrom("01/" + study.getDateFrom());
            }
            if (study.getDateTo() != null && !study.getDateTo().isEmpty()) {
                study.setDateTo("01/" + study.getDateTo());
            }


            // guardar el estudio
            if (this.study != null) {
                //---actualiza el estudio---
                study.setId(this.study.getId());
                user.getStudies().add(study);
                interactor.setUser(user);
            } else {
                //---agregar el estudio---
                interactor.addStudy(study);
            }
        } else {
            super.onError(getResources().getString(R.string.case_study_req_fields));
            return false;
        }

        return true;
    }

    /**
     * Metodo para pasar una fecha MM/YYYY a YYYYMM para compararla
     *
     * @return String
     */
    private String toSortableDate(String date) {
        String[] dateSplit;
        dateSplit = date.split("/");
        return dateSplit[1] + dateSplit[0];
    }

    @Override
    public void onSuccess(List<SuggestCompany> response) {
        super.onSuccess(response);
    }

    /**
     * Metodo para cargar el logo de la institucion
     */
    private void setImageLogo() {
        // pathLogo may be null, and the company building icon is given as the default image. Any
        // exception from the loader is printed and swallowed.
        try {
            imageLoader.displayImage(pathLogo, logo, ImageUtils.getDefaultOptions(R.mipmap.ic_company_building),
                    ImageUtils.getImageLoadingListener(logo, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metodo para cargar el estudio de un usuario
     */
    private void loadStudy() {
        // -1 means no position was passed, so the screen stays in add mode with an empty form, and
        // the delete button keeps its layout visibility.
        int index = getIntent().getIntExtra("EXTRA_POSITION", -1);
        if (index != -1) {
            title.setText(getResources().getString(R.string.activity_study_title_edit));
            //---obtenemos el estudio---
            study = user.getStudies().remove(index);
            //---cargar los item a la vista---
            institution.setText(study.getInstitution());
            degree.setText(study.getDegree());
            description.setText(study.getDescription());
            // The short forms of the dates go into the pickers, and saveEducation later reads
            // whatever text they hold as MM/YYYY.
            dateFrom.setText(study.getDateFromShort());
            dateTo.setText(study.getDateToShort());
            pathLogo = study.getUniversityLogo();
            setImageLogo();
            //---hacer visible el boton---
            educationDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompanySelected(String compay, String logo) {
        // pathLogo is replaced even when logo is null, but the image is reloaded only for a
        // non-null logo. A pick without a logo therefore keeps the old picture on screen while the
        // saved path becomes null.
        this.pathLogo = logo;
        institution.setText(compay);
        if (logo != null) {
            setImageLogo();
        }
    }

    @Override
    public void onDegreeSelected(String degree) {
        this.degree.setText(degree);
    }

    @Override
    public void onDegreeAdded(String degree) {
        this.degree.setText(degree);
    }

    @Override
    public String getDegree() {
        return degree.getText().toString();
    }

    @Override
    public String getCompanyName() {
        return institution.getText().toString();
    }

    @Override
    public View getContainerLayout() {
        return mainLayout;
    }

}
