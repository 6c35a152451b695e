/*
 * Creates the Butter Knife binding for SearchLocationFragment. bind passes the target, finder and
 * source to the binding's constructor, which does every lookup and is returned as the Unbinder.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * SearchLocationFragment_ViewBinder
 */
public final class SearchLocationFragment_ViewBinder implements ViewBinder<SearchLocationFragment> {
    @Override
    public Unbinder bind(final Finder finder, SearchLocationFragment target, Object source) {
        return new SearchLocationFragment_ViewBinding<>(target, finder, source);
    }

}
