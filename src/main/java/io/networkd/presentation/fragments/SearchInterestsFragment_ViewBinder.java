/*
 * Creates the Butter Knife binding for SearchInterestsFragment. bind hands the target, finder and
 * source to the binding, which does every view lookup and is returned as the Unbinder.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ViewBinder
 */
public final class SearchInterestsFragment_ViewBinder implements ViewBinder<SearchInterestsFragment> {
    @Override
    public Unbinder bind(final Finder finder, SearchInterestsFragment target, Object source) {
        return new SearchInterestsFragment_ViewBinding<>(target, finder, source);
    }

}
