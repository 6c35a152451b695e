package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * This class uses the ButterKnife library in order to link view elements in the layout with the
 * objects in the fragment
 */
public final class UserProfileFragment_ViewBinder implements ViewBinder<UserProfileFragment> {
    /**
     * Builds the ButterKnife binding that links the layout views to the fields of the fragment.
     */
    @Override public Unbinder bind(Finder finder, UserProfileFragment target, Object source) {
        return new UserProfileFragment_ViewBinding<>(target, finder, source);
    }
}
