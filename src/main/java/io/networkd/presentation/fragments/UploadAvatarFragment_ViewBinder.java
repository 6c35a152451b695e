/*
 * Factory through which ButterKnife creates the binding that wires an UploadAvatarFragment's
 * avatar field and click handler.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UploadAvatarFragment_ViewBinder implements ViewBinder<UploadAvatarFragment> {
  @Override public Unbinder bind(Finder finder, UploadAvatarFragment target, Object source) {
    return new UploadAvatarFragment_ViewBinding<>(target, finder, source);
  }
}
