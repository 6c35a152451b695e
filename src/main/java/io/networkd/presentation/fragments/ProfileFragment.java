/*
 * Declares an empty Fragment subclass that adds no view or behavior.
 */
package io.networkd.presentation.fragments;

import android.support.v4.app.Fragment;

public class ProfileFragment extends Fragment {
}
