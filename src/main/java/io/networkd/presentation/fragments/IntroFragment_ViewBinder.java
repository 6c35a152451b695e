/*
 * ButterKnife ViewBinder for IntroFragment: it returns a new IntroFragment_ViewBinding, which also
 * acts as the Unbinder.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IntroFragment_ViewBinder implements ViewBinder<IntroFragment> {
  @Override
  public Unbinder bind(Finder finder, IntroFragment target, Object source) {
    return new IntroFragment_ViewBinding<>(target, finder, source);
  }
}
