/*
 * Shows a dialog with two buttons that each close it and then, if a Listener has been set, report
 * which one was pressed. The listener lives only in a plain field set through setListener, not in
 * the fragment's arguments. A copy the system rebuilds with the no-argument constructor therefore
 * has no listener, and its buttons only dismiss.
 */
package io.networkd.presentation.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.networkd.R;

public class LocationRequestFragment extends DialogFragment {

    private Listener listener;

    public static LocationRequestFragment newInstance() {
        return new LocationRequestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container when container is non-null and
        // then returns container instead of the inflated root.
        return inflater.inflate(R.layout.fragment_location_request, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button cancel = (Button) view.findViewById(R.id.cancel_location_request);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the listener runs, so
                // the callback can start other screens without this dialog on top.
                dismiss();
                if(listener != null) listener.onNotEnableLocationClick();
            }
        });

        Button gps = (Button) view.findViewById(R.id.go_to_gps_settings);
        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null) listener.onEnableGPSClick();
            }
        });
    }

    public void setListener(LocationRequestFragment.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onNotEnableLocationClick();
        void onEnableGPSClick();
    }

}
