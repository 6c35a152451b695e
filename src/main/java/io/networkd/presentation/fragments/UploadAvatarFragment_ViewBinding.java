/*
 * Wires the avatar image view into UploadAvatarFragment: it looks up the view, assigns the field
 * and routes clicks to chooseAvatar. unbind undoes both and may run only once.
 */
package io.networkd.presentation.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import io.networkd.R;

public class UploadAvatarFragment_ViewBinding<T extends UploadAvatarFragment> implements Unbinder {
  protected T target;

  private View avatarView;

  public UploadAvatarFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the view is
    // missing.
    view = finder.findRequiredView(source, R.id.fragment_your_profile_photo, "field 'avatar' and method 'chooseAvatar'");
    target.avatar = finder.castView(view, R.id.fragment_your_profile_photo, "field 'avatar'", ImageView.class);
    avatarView = view;
    // The debouncing listener drops rapid repeated clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseAvatar();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;

    // Removing the listener drops the view's reference to the fragment.
    avatarView.setOnClickListener(null);
    avatarView = null;

    this.target = null;
  }
}
