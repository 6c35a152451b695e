/*
 * Factory for ChangePasswordActivity's views: bind returns a new
 * ChangePasswordActivity_ViewBinding, which assigns the fields and listeners and serves as the
 * Unbinder.
 */
package io.networkd.presentation.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangePasswordActivity_ViewBinder implements ViewBinder<ChangePasswordActivity> {
  @Override public Unbinder bind(Finder finder, ChangePasswordActivity target, Object source) {
    return new ChangePasswordActivity_ViewBinding<>(target, finder, source);
  }
}
