/*
 * Assigns the fragment's two name inputs from views with matching ids when constructed, using
 * required lookups, and sets them back to null in unbind. The target is kept so unbind knows which
 * fragment to clear.
 */
package io.networkd.presentation.fragments;

import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import io.networkd.R;

public class BasicInfoFragment_ViewBinding<T extends BasicInfoFragment> implements Unbinder {
  protected T target;

  public BasicInfoFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups fail at bind time if the id is missing or the view is not an EditText.
    target.firstNameInput = finder.findRequiredViewAsType(source, R.id.fragment_your_profile_first_name, "field 'firstNameInput'", EditText.class);
    target.lastNameInput = finder.findRequiredViewAsType(source, R.id.fragment_your_profile_last_name, "field 'lastNameInput'", EditText.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firstNameInput = null;
    target.lastNameInput = null;

    this.target = null;
  }
}
