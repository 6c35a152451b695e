/*
 * Connects StudyActivity's fields and handlers to its layout. The constructor finds each required
 * view in source through Finder, casts it and assigns the activity field. For the institution,
 * degree, both date views and the delete button, it also attaches listeners that call the matching
 * activity method. Those five views are kept so unbind can detach their listeners. unbind nulls
 * the activity fields, removes the listeners and finally drops target, and a second call throws
 * IllegalStateException.
 */
package io.networkd.presentation.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import io.networkd.R;
import io.networkd.presentation.utils.widget.EditTextViewDatePicker;

public class StudyActivity_ViewBinding<T extends StudyActivity> implements Unbinder {
  /**
   * Null after unbind, which is what makes a repeated unbind fail.
   */
  protected T target;

  private View institutionView;

  private View degreeView;

  private View dateFromView;

  private View dateToView;

  private View deleteView;

  public StudyActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mainLayout = finder.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ScrollView.class);
    target.title = finder.findRequiredViewAsType(source, R.id.activity_study_title, "field 'title'", TextView.class);
    View view;
    // The description string names the field and both methods, and is used in the error raised
    // when the view is absent.
    view = finder.findRequiredView(source, R.id.activity_study_institution, "field 'institution', method 'onClickInstitution', and method 'onFocusInstitution'");
    target.institution = finder.castView(view, R.id.activity_study_institution, "field 'institution'", EditText.class);
    institutionView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // reaches onClickInstitution once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClickInstitution();
      }
    });
    // Institution gets both a click and a focus listener, so a first tap that focuses the field
    // can call both onFocusInstitution and onClickInstitution. The activity's isAdded checks keep
    // the dialog from opening twice.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(
            View p0, boolean p1) {
            target.onFocusInstitution(p1);
          }
        });
        view = finder.findRequiredView(source, R.id.activity_study_degree, "field 'degree', method 'onClickDegree', and method 'onFocusDegree'");
        target.degree = finder.castView(view, R.id.activity_study_degree, "field 'degree'", EditText.class);
        degreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            target.onClickDegree();
          }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(
            View p0, boolean p1) {
            // Passes the focus flag through, and onFocusDegree acts only on gaining focus.
            target.onFocusDegree(p1);
          }
        });
        // Views without listeners, such as logo and description, are assigned but not kept in a
        // field, because unbind has nothing to detach from them.
        target.logo = finder.findRequiredViewAsType(source, R.id.ic_institution_logo, "field 'logo'", ImageView.class);
        view = finder.findRequiredView(source, R.id.activity_study_date_from, "field 'dateFrom' and method 'onDateFromClicked'");
        target.dateFrom = finder.castView(view, R.id.activity_study_date_from, "field 'dateFrom'", EditTextViewDatePicker.class);
        dateFromView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            target.onDateFromClicked();
          }
        });
        view = finder.findRequiredView(source, R.id.activity_study_date_to, "field 'dateTo' and method 'onDateToClicked'");
        target.dateTo = finder.castView(view, R.id.activity_study_date_to, "field 'dateTo'", EditTextViewDatePicker.class);
        dateToView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            target.onDateToClicked();
          }
        });
        target.description = finder.findRequiredViewAsType(source, R.id.activity_study_description, "field 'description'", EditText.class);
        view = finder.findRequiredView(source, R.id.activity_study_delete, "field 'educationDelete' and method 'onDeleteEducation'");
        target.educationDelete = finder.castView(view, R.id.activity_study_delete, "field 'educationDelete'", Button.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            target.onDeleteEducation();
          }
        });
      }

  @Override
  public void unbind() {
    T target = this.target;
        // target is cleared at the end of the first unbind, so this guard rejects any second call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mainLayout = null;
        target.title = null;
        target.institution = null;
        target.degree = null;
        target.logo = null;
        target.dateFrom = null;
        target.dateTo = null;
        target.description = null;
        target.educationDelete = null;

    // Only the views that received listeners are detached here, by the references kept in the
    // constructor.
    institutionView.setOnClickListener(null);
    institutionView.setOnFocusChangeListener(null);
    institutionView = null;
    degreeView.setOnClickListener(null);
    degreeView.setOnFocusChangeListener(null);
    degreeView = null;
    dateFromView.setOnClickListener(null);
    dateFromView = null;
    dateToView.setOnClickListener(null);
    dateToView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    this.target = null;
  }
}
