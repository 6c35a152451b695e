/*
 * Gives ButterKnife a factory that builds a WorkExperienceActivity_ViewBinding on each bind and
 * returns it as the Unbinder.
 */
package io.networkd.presentation.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WorkExperienceActivity_ViewBinder implements ViewBinder<WorkExperienceActivity> {
  @Override public Unbinder bind(Finder finder, WorkExperienceActivity target, Object source) {
    return new WorkExperienceActivity_ViewBinding<>(target, finder, source);
  }
}
