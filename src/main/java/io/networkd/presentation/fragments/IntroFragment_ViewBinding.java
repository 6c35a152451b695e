/*
 * On construction, it assigns the three views found by id to the target's fields, passing each
 * field's name for the error raised when a view is missing. unbind clears those fields and the
 * target, so a second unbind throws IllegalStateException.
 */
package io.networkd.presentation.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import io.networkd.R;

public class IntroFragment_ViewBinding<T extends IntroFragment> implements Unbinder {
  protected T target;

  public IntroFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.intro_title, "field 'title'", TextView.class);
    target.image = finder.findRequiredViewAsType(source, R.id.activity_your_profile_photo, "field 'image'", ImageView.class);
    target.description = finder.findRequiredViewAsType(source, R.id.intro_description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.image = null;
    target.description = null;

    this.target = null;
  }
}
