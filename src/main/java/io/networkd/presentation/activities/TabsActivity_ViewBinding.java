/*
 * Fills TabsActivity's main layout and tab bar fields from the given view source when constructed.
 * unbind clears them again so the activity no longer holds those views.
 */
package io.networkd.presentation.activities;

import android.support.design.widget.TabLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import io.networkd.R;

/**
 * Butter Knife binding: sets TabsActivity's view fields.
 */
public class TabsActivity_ViewBinding<T extends io.networkd.presentation.activities.TabsActivity> implements Unbinder {
  protected T target;

  public TabsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mainLayout = finder.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
    target.tabLayout = finder.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails loudly instead of passing silently, because the target reference was
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainLayout = null;
    target.tabLayout = null;

    this.target = null;
  }
}
