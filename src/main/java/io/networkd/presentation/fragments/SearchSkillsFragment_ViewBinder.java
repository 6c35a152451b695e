/*
 * Creates the Butter Knife binding for SearchSkillsFragment. bind hands the target, finder and
 * source to the binding, which is returned as the Unbinder.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ViewBinder
 */
public final class SearchSkillsFragment_ViewBinder implements ViewBinder<SearchSkillsFragment> {
    @Override
    public Unbinder bind(final Finder finder, SearchSkillsFragment target, Object source) {
        return new SearchSkillsFragment_ViewBinding<>(target, finder, source);
    }

}
