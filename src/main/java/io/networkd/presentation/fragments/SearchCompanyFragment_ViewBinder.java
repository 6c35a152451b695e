/*
 * Connects SearchCompanyFragment to ButterKnife: bind creates a SearchCompanyFragment_ViewBinding
 * for the target, finder and source and returns it as the Unbinder.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchCompanyFragment_ViewBinder implements ViewBinder<SearchCompanyFragment> {
  @Override public Unbinder bind(Finder finder, SearchCompanyFragment target, Object source) {
    return new SearchCompanyFragment_ViewBinding<>(target, finder, source);
  }
}
