/*
 * Binds ChangePasswordActivity's three password fields and wires its two handlers. The confirm
 * field is both a bound field and the source of editor actions, so it is looked up once and then
 * cast. The change button's DebouncingOnClickListener drops rapid repeat taps, so one quick double
 * tap does not send two requests. confirmView and changeView are kept only so unbind can remove
 * the listeners.
 */
package io.networkd.presentation.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import io.networkd.R;

public class ChangePasswordActivity_ViewBinding<T extends ChangePasswordActivity> implements Unbinder {
  protected T target;

  private View confirmView;

  private View changeView;

  public ChangePasswordActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.currentPasswordTextView = finder.findRequiredViewAsType(source, R.id.activity_change_password_current, "field 'currentPasswordTextView'", TextView.class);
    target.newPasswordTextView = finder.findRequiredViewAsType(source, R.id.activity_change_password_new, "field 'newPasswordTextView'", TextView.class);
    // A single required lookup serves both the field and the editor-action listener, and it fails
    // if the view is missing.
    View view = finder.findRequiredView(source, R.id.activity_change_password_confirm, "field 'confirmNewPasswordTextView' and method 'onEditorAction'");
    target.confirmNewPasswordTextView = finder.castView(view, R.id.activity_change_password_confirm, "field 'confirmNewPasswordTextView'", TextView.class);
    confirmView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is forwarded, and the activity's return value decides whether the
        // action is consumed.
        return target.onEditorAction(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_change_password_change, "method 'changePassword'");
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.currentPasswordTextView = null;
    target.newPasswordTextView = null;
    target.confirmNewPasswordTextView = null;

    ((TextView) confirmView).setOnEditorActionListener(null);
    confirmView = null;
    changeView.setOnClickListener(null);
    changeView = null;

    this.target = null;
  }
}
