/*
 * Gives ButterKnife a way to bind a SearchIndustryFragment by constructing its
 * SearchIndustryFragment_ViewBinding, which later undoes the binding.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchIndustryFragment_ViewBinder implements ViewBinder<SearchIndustryFragment> {
  @Override
  public Unbinder bind(Finder finder, SearchIndustryFragment target, Object source) {
    return new SearchIndustryFragment_ViewBinding<>(target, finder, source);
  }
}
