/*
 * Shows a dialog where the user types a place name, fetches matching locations through an
 * interactor, and reports the chosen or typed place back to the caller. onCreate builds the
 * presenter, the interactor and a list adapter over locationList. onCreateView binds the views and
 * hooks up the list. Butter Knife routes text edits to onNameTextChange and the add button to
 * addLocation. Results arrive in onFetchLocation, which refills the shared locationList in place.
 * A selection goes to whichever of the target fragment and the host activity implements
 * SearchLocationView, and the dialog is then dismissed.
 */
package io.networkd.presentation.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import io.networkd.R;
import io.networkd.data.storage.remote.Models;
import io.networkd.domain.interactors.LocationInteractor;
import io.networkd.presentation.listeners.LocationView;
import io.networkd.presentation.listeners.SearchLocationView;
import io.networkd.presentation.presenters.LocationPresenter;
import io.networkd.presentation.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class SearchLocationFragment
        extends BaseSearchDialogFragment
        implements LocationView<String> {

    private LocationInteractor interactor;
    /**
     * This is the adapter's backing list. It is only cleared and refilled, never replaced, so the
     * adapter keeps showing the same object.
     */
    private List<String> locationList;
    private ArrayAdapter<String> adapter;
    private View mainLayout;

    @BindView(R.id.location_searcher) protected EditText name;
    @BindView(R.id.location_list_item) protected ListView locationListView;
    @BindView(R.id.search_location_result_hint) protected TextView resultHint;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives this fragment as its LocationView, the interface whose
        // onFetchLocation refills the list.
        final LocationPresenter<String> presenter = new LocationPresenter<>(this);
        this.interactor = new LocationInteractor<>(presenter);
        this.locationList = new LinkedList<>();
        // ArrayAdapter keeps the given list as its data, so later changes to locationList appear
        // after notifyDataSetChanged.
        this.adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_list_item_view, locationList);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_search_location, container, false);
        // Binding fills name, locationListView and resultHint; all three are null before this
        // call.
        ButterKnife.bind(this, mainLayout);

        locationListView.setAdapter(adapter);
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // check if it comes from target fragment or activity
                String location = locationList.get(i);
                // try to catch fragment
                try {
                    ((SearchLocationView) getTargetFragment()).onLocationSelected(location);
                } catch (Exception e) {
                    // A target fragment that is missing or is not a SearchLocationView ends up
                    // here and is only logged, so the activity is still tried afterwards.
                    e.printStackTrace();
                }

                // try to catch activity
                try {
                    ((SearchLocationView) getActivity()).onLocationSelected(location);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed whether or not either delivery succeeded.
                dismiss();
            }
        });
        name.requestFocus();
        return mainLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must be called before the dialog's content is set, so the title bar
            // is removed here rather than after inflation.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @OnTextChanged(R.id.location_searcher)
    public void onNameTextChange(CharSequence chars) {
        final String query = chars.toString();
        // At least three characters are needed: "Par" triggers a fetch, while "Pa" only shows the
        // hint.
        if (query.length() > 2) {
            interactor.fetchLocations(query);
        } else {
            resultHint.setVisibility(View.VISIBLE);
            locationList.clear();
            locationList.addAll(locationList);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.locations_searcher_add)
    public void addLocation() {
        // Runs only when Utils.validateEmpty returns -1. Any other result leaves the dialog open
        // and sends nothing.
        if (Utils.validateEmpty(name) == -1) {
            // Unlike a list click, the activity is tried only when the call on the target fragment
            // throws, so the typed place reaches at most one receiver.
            try {
                ((SearchLocationView) getTargetFragment()).onLocationSelected(name.getText().toString());
            } catch (Exception e) {
                ((SearchLocationView) getActivity()).onLocationSelected(name.getText().toString());
            }
            dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        name.requestFocus();
        // Asks for the soft keyboard to be shown each time the dialog resumes.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        try {
            // The field is prefilled from the target fragment, then from the activity. When both
            // answer, the activity's value wins because it is set last.
            name.setText(((SearchLocationView) getTargetFragment()).getLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            name.setText(((SearchLocationView) getActivity()).getLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response) {
        // override
    }

    @Override
    public void onError(String error) {
        // override
    }

    @Override
    public void onErrors(List<Models.Error> errors) {
        // override
    }

    @Override
    public void onFetchLocation(List<String> locations) {
        // Makes the list visible and hides the hint before the new results are put in.
        locationListView.setVisibility(View.VISIBLE);
        resultHint.setVisibility(View.GONE);
        // The same list object is cleared and refilled rather than replaced by a new one, which
        // the adapter would not see.
        this.locationList.clear();
        this.locationList.addAll(locations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getContainerLayout() {
        // Returns the inflated root, which is null until onCreateView has run.
        return mainLayout;
    }

}
