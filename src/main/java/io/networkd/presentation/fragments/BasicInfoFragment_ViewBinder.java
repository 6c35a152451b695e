/*
 * Butter Knife binder for BasicInfoFragment that creates the binding which looks up the fragment's
 * two name inputs in the given source.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BasicInfoFragment_ViewBinder implements ViewBinder<BasicInfoFragment> {
  @Override public Unbinder bind(Finder finder, BasicInfoFragment target, Object source) {
    return new BasicInfoFragment_ViewBinding<>(target, finder, source);
  }
}
