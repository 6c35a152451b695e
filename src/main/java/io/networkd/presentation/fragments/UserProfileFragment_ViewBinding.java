/*
 * Wires a UserProfileFragment to its layout. The constructor looks up each required view in source
 * through the Finder and stores the typed views in the fragment's fields. It also attaches
 * listeners that pass clicks and focus changes on to fragment methods. Views that carry listeners
 * are kept in this object's own fields as well, so unbind can clear the fragment's fields, detach
 * every listener it attached and drop the fragment. unbind may run only once, and the binding
 * cannot be used again after it.
 */
package io.networkd.presentation.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import io.networkd.R;
import io.networkd.presentation.utils.FlowLayout;

public class UserProfileFragment_ViewBinding<T extends UserProfileFragment> implements Unbinder {
  /**
   * The bound fragment, set in the constructor; unbind sets it to null, and that null is how a
   * second unbind call is detected and rejected.
   */
  protected T target;

  /**
   * This and the following View fields hold each view that was given a listener, so unbind can
   * detach it; settings, the add icons and logout fill no fragment field, so these are the only
   * references kept to them.
   */
  private View industryView;

  private View locationView;

  private View avatarView;

  private View settingsView;

  private View addWorkExperienceView;

  private View addStudyView;

  private View addInterestView;

  private View addSkillView;

  private View logoutView;

  /**
   * Each lookup passes a description naming the fragment field or method it serves, and the Finder
   * puts it in its error when the id is not in source; the one local view is reused for every view
   * that also needs listeners.
   */
  public UserProfileFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.firstName = finder.findRequiredViewAsType(source, R.id.activity_your_profile_first_name, "field 'firstName'", EditText.class);
    target.lastName = finder.findRequiredViewAsType(source, R.id.activity_your_profile_last_name, "field 'lastName'", EditText.class);
    // Looked up as a plain View and then cast, because the same object both fills target.industry
    // and receives the click and focus listeners below; location and avatar follow the same
    // pattern.
    view = finder.findRequiredView(source, R.id.activity_your_profile_industry, "field 'industry', method 'onClickIndustry', and method 'onFocusIndustry'");
    target.industry = finder.castView(view, R.id.activity_your_profile_industry, "field 'industry'", EditText.class);
    industryView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls onClickIndustry once rather than twice; every click binding here uses it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickIndustry();
      }
    });
    // p1 is true when the field gains focus and false when it loses it; the flag is passed to the
    // fragment unchanged, and focus events are not debounced.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusIndustry(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_your_profile_location, "field 'location', method 'onClickLocation', and method 'onFocusLocation'");
    target.location = finder.castView(view, R.id.activity_your_profile_location, "field 'location'", EditText.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLocation();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusLocation(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_your_profile_photo, "field 'avatar' and method 'changeAvatar'");
    target.avatar = finder.castView(view, R.id.activity_your_profile_photo, "field 'avatar'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeAvatar();
      }
    });
    target.forHire = finder.findRequiredViewAsType(source, R.id.activity_your_profile_for_hire, "field 'forHire'", Switch.class);
    target.aboutYou = finder.findRequiredViewAsType(source, R.id.activity_your_interest_about_you_hint, "field 'aboutYou'", EditText.class);
    target.lettersLeft = finder.findRequiredViewAsType(source, R.id.activity_your_interest_letters_left, "field 'lettersLeft'", TextView.class);
    target.workExperienceList = finder.findRequiredViewAsType(source, R.id.activity_your_profile_work_experience_list, "field 'workExperienceList'", LinearLayout.class);
    target.workPositions = finder.findRequiredViewAsType(source, R.id.activity_your_profile_work_positions, "field 'workPositions'", TextView.class);
    target.educationList = finder.findRequiredViewAsType(source, R.id.activity_your_profile_study_degree_list, "field 'educationList'", LinearLayout.class);
    target.educationStudy = finder.findRequiredViewAsType(source, R.id.activity_your_profile_study_degrees, "field 'educationStudy'", TextView.class);
    target.interestContainer = finder.findRequiredViewAsType(source, R.id.interest_container_list, "field 'interestContainer'", FlowLayout.class);
    target.interestSubtitle = finder.findRequiredViewAsType(source, R.id.activity_your_interest_subtitle, "field 'interestSubtitle'", TextView.class);
    target.skillContainer = finder.findRequiredViewAsType(source, R.id.interest_skill_list, "field 'skillContainer'", FlowLayout.class);
    target.skillSubtitle = finder.findRequiredViewAsType(source, R.id.activity_your_skill_subtitle, "field 'skillSubtitle'", TextView.class);
    // From here on, views are bound only for their click handlers, so nothing is cast and no
    // fragment field is set.
    view = finder.findRequiredView(source, R.id.activity_your_profile_settings, "method 'goToSettings'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToSettings();
      }
    });
    view = finder.findRequiredView(source, R.id.ic_go_to_add_work_experience, "method 'addWorkExperience'");
    addWorkExperienceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addWorkExperience();
      }
    });
    view = finder.findRequiredView(source, R.id.ic_go_to_add_study, "method 'addStudy'");
    addStudyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addStudy();
      }
    });
    view = finder.findRequiredView(source, R.id.ic_go_to_add_interest, "method 'addInterest'");
    addInterestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addInterest();
      }
    });
    view = finder.findRequiredView(source, R.id.ic_go_to_add_skill, "method 'addSkill'");
    addSkillView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addSkill();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_your_profile_logout, "method 'signOutIntent'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signOutIntent();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Once target is null, a repeated call throws here instead of failing on the view fields
    // below, which were nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing these stops the fragment from holding on to the layout's views after unbinding.
    target.firstName = null;
    target.lastName = null;
    target.industry = null;
    target.location = null;
    target.avatar = null;
    target.forHire = null;
    target.aboutYou = null;
    target.lettersLeft = null;
    target.workExperienceList = null;
    target.workPositions = null;
    target.educationList = null;
    target.educationStudy = null;
    target.interestContainer = null;
    target.interestSubtitle = null;
    target.skillContainer = null;
    target.skillSubtitle = null;

    // The anonymous listeners capture target, so each one must be removed from its view; otherwise
    // a view that outlives this binding would keep the fragment reachable and keep forwarding
    // events to it.
    industryView.setOnClickListener(null);
    industryView.setOnFocusChangeListener(null);
    industryView = null;
    locationView.setOnClickListener(null);
    locationView.setOnFocusChangeListener(null);
    locationView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    addWorkExperienceView.setOnClickListener(null);
    addWorkExperienceView = null;
    addStudyView.setOnClickListener(null);
    addStudyView = null;
    addInterestView.setOnClickListener(null);
    addInterestView = null;
    addSkillView.setOnClickListener(null);
    addSkillView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;

    // Nulled last, after every use of the fields above; the check at the top of unbind relies on
    // it.
    this.target = null;
  }
}
