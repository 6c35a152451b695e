/*
 * Builds a StudyActivity_ViewBinding for the given activity and source. That binding does all view
 * lookup and listener wiring, and its unbind undoes it.
 */
package io.networkd.presentation.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StudyActivity_ViewBinder implements ViewBinder<StudyActivity> {
  @Override public Unbinder bind(Finder finder, StudyActivity target, Object source) {
    return new StudyActivity_ViewBinding<>(target, finder, source);
  }
}
