/*
 * Base dialog fragment that acts as a fragment-type SnackbarView. It clears the snackbar
 * singleton's fragment reference on detach, and it opens a profile by placing the person in the
 * person singleton before it starts the full profile activity.
 */
package io.networkd.presentation.fragments;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import io.networkd.domain.models.Person;
import io.networkd.domain.singletons.PersonSingleton;
import io.networkd.domain.singletons.SnackBarSingleton;
import io.networkd.presentation.activities.FullUserProfileActivity;
import io.networkd.presentation.listeners.SnackbarView;

public abstract class BaseSearchDialogFragment extends DialogFragment implements SnackbarView {

    @Override
    public void onDetach() {
        // The reference is cleared before super.onDetach, so the singleton does not keep pointing
        // at a detached fragment.
        SnackBarSingleton.getInstance().setFragmentView(null);
        super.onDetach();
    }

    @Override
    public void goToProfile(Person person) {
        // The person is stored before the activity starts, so it is in place when the activity is
        // launched.
        PersonSingleton.getInstance().setPerson(person);
        this.startActivity(new Intent(getContext(), FullUserProfileActivity.class));
    }

    @Override
    public Type getType() {
        return Type.FRAGMENT;
    }
}
