/*
 * Lets ButterKnife bind a SearchDegreeFragment by creating a SearchDegreeFragment_ViewBinding,
 * whose unbind later releases those views.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchDegreeFragment_ViewBinder implements ViewBinder<SearchDegreeFragment> {
  @Override
  public Unbinder bind(Finder finder, SearchDegreeFragment target, Object source) {
    return new SearchDegreeFragment_ViewBinding<>(target, finder, source);
  }
}
