/*
 * Builds an alert dialog from a custom layout. Its OK button cancels the dialog and then opens
 * SignInActivity from the host activity, which must still be attached.
 */
package io.networkd.presentation.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import io.networkd.R;
import io.networkd.presentation.activities.SignInActivity;

public class PasswordRecoveryFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.fragment_password_recovery, null);

        Button okBtn = (Button) dialogView.findViewById(R.id.popup_password_recovery_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the new screen starts, so it does not stay over
                // SignInActivity.
                getDialog().cancel();
                startActivity(new Intent(getActivity(), SignInActivity.class));
            }
        });
        builder.setView(dialogView);
        return builder.create();
    }
}
