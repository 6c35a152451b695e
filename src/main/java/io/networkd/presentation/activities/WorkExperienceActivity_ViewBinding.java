/*
 * Binds the work experience screen's views and handlers. The constructor looks up each required
 * view in the source, casts it and stores it in the activity's field. It then attaches listeners
 * that forward clicks, focus changes, checked changes and editor actions to the matching activity
 * methods. Views that carry listeners are kept in fields so unbind can detach them later; unbind
 * clears everything and may run only once.
 */
package io.networkd.presentation.activities;

import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import io.networkd.R;
import io.networkd.presentation.utils.widget.EditTextViewDatePicker;

public class WorkExperienceActivity_ViewBinding<T extends WorkExperienceActivity> implements Unbinder {
  /**
   * Non-null until unbind; a null value is what marks the bindings as cleared.
   */
  protected T target;

  /**
   * Views with attached listeners, kept only so that unbind can remove them.
   */
  private View companyView;

  private View fromView;

  private View toView;

  private View currentlyView;

  private View locationView;

  private View deleteView;

  public WorkExperienceActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the text names the
    // field for that error message.
    target.mainLayout = finder.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ScrollView.class);
    target.title = finder.findRequiredViewAsType(source, R.id.activity_experience_title, "field 'title'", TextView.class);
    target.jobTitle = finder.findRequiredViewAsType(source, R.id.activity_experience_job_title, "field 'jobTitle'", EditText.class);
    target.jobLogo = finder.findRequiredViewAsType(source, R.id.ic_company_logo, "field 'jobLogo'", ImageView.class);
    // The company field takes both a click and a focus listener, which is why the activity guards
    // its dialog with isAdded.
    view = finder.findRequiredView(source, R.id.activity_experience_job_company, "field 'jobCompany', method 'onClickCompany', and method 'onFocusCompany'");
    target.jobCompany = finder.castView(view, R.id.activity_experience_job_company, "field 'jobCompany'", AutoCompleteTextView.class);
    companyView = view;
    // Clicks use ButterKnife's debouncing listener, which drops a rapid repeat click before it
    // reaches doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCompany();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusCompany(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_experience_job_from, "field 'jobFrom' and method 'onDateFromClicked'");
    target.jobFrom = finder.castView(view, R.id.activity_experience_job_from, "field 'jobFrom'", EditTextViewDatePicker.class);
    fromView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateFromClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_experience_job_to, "field 'jobTo' and method 'onDateToClicked'");
    target.jobTo = finder.castView(view, R.id.activity_experience_job_to, "field 'jobTo'", EditTextViewDatePicker.class);
    toView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateToClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_experience_job_currently, "field 'jobCurrently' and method 'onCurrentlyChange'");
    target.jobCurrently = finder.castView(view, R.id.activity_experience_job_currently, "field 'jobCurrently'", Switch.class);
    currentlyView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCurrentlyChange(p1);
      }
    });
    // The location field gets three listeners: click, editor action and focus.
    view = finder.findRequiredView(source, R.id.activity_experience_job_location, "field 'jobLocation', method 'onClickLocation', method 'onNextJobLocation', and method 'onFocusLocation'");
    target.jobLocation = finder.castView(view, R.id.activity_experience_job_location, "field 'jobLocation'", EditText.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLocation();
      }
    });
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The activity's return value decides whether the editor action is consumed.
        return target.onNextJobLocation(p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusLocation(p1);
      }
    });
    target.jobDescription = finder.findRequiredViewAsType(source, R.id.activity_experience_job_description, "field 'jobDescription'", EditText.class);
    view = finder.findRequiredView(source, R.id.activity_experience_job_delete, "field 'jobDelete' and method 'onDeleteJob'");
    target.jobDelete = finder.castView(view, R.id.activity_experience_job_delete, "field 'jobDelete'", Button.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteJob();
      }
    });
    target.jobToContainer = finder.findRequiredViewAsType(source, R.id.activity_experience_job_to_container, "field 'jobToContainer'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these fields drops the activity's references to the views.
    target.mainLayout = null;
    target.title = null;
    target.jobTitle = null;
    target.jobLogo = null;
    target.jobCompany = null;
    target.jobFrom = null;
    target.jobTo = null;
    target.jobCurrently = null;
    target.jobLocation = null;
    target.jobDescription = null;
    target.jobDelete = null;
    target.jobToContainer = null;

    // Listeners are cleared on the views so they no longer call into the activity.
    companyView.setOnClickListener(null);
    companyView.setOnFocusChangeListener(null);
    companyView = null;
    fromView.setOnClickListener(null);
    fromView = null;
    toView.setOnClickListener(null);
    toView = null;
    ((CompoundButton) currentlyView).setOnCheckedChangeListener(null);
    currentlyView = null;
    locationView.setOnClickListener(null);
    ((TextView) locationView).setOnEditorActionListener(null);
    locationView.setOnFocusChangeListener(null);
    locationView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    // Set last, after everything else has been released.
    this.target = null;
  }
}
