/*
 * Shows a dialog where the user types an industry, fetches matching industries through an
 * IndustryInteractor, and returns the chosen or typed value to its opener. onCreate links a
 * presenter, with this fragment as its view, to the interactor, and prepares the list and adapter
 * that onCreateView attaches to the list view. Queries longer than two characters go to
 * fetchIndustry; results come back through onFetchIndustry, which refills the shared list. A
 * choice is offered to both the target fragment and the activity through SearchIndustryView before
 * the dialog is dismissed.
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
import io.networkd.domain.interactors.IndustryInteractor;
import io.networkd.presentation.listeners.IndustryView;
import io.networkd.presentation.listeners.SearchIndustryView;
import io.networkd.presentation.presenters.IndustryPresenter;
import io.networkd.presentation.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class SearchIndustryFragment extends BaseSearchDialogFragment implements IndustryView<String> {
    @BindView(R.id.item_searcher_list_item)
    ListView industryListView;
    @BindView(R.id.item_searcher)
    EditText name;
    @BindView(R.id.search_item_result_hint)
    TextView resultHint;
    /**
     * The adapter holds this same list, so it is refilled in place with clear and addAll and never
     * reassigned.
     */
    private List<String> industryList;
    private ArrayAdapter<String> adapter;
    private IndustryInteractor interactor;
    private View mainLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IndustryPresenter<String> presenter = new IndustryPresenter<>(this);
        interactor = new IndustryInteractor<>(presenter);
        industryList = new LinkedList<>();
        // Created in onCreate, before onCreateView binds the list view to it, so that order must
        // be kept.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_list_item_view, industryList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_search_item, container, false);
        ButterKnife.bind(this, mainLayout);


        industryListView.setAdapter(adapter);
        industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is taken straight from industryList, which the adapter renders row by
                // row.
                String industry = industryList.get(position);
                // Both recipients are attempted separately. A missing target, or one that is not a
                // SearchIndustryView, throws and is only logged, and the activity call still runs.
                // So one, both or neither may receive the industry.
                try {
                    ((SearchIndustryView) getTargetFragment()).onIndustrySelected(industry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ((SearchIndustryView) getActivity()).onIndustrySelected(industry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        name.setHint("Industry");
        name.requestFocus();
        return mainLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title feature has to be requested before content is set, which is why it happens in
        // onCreateDialog.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View getContainerLayout() {
        return mainLayout;
    }

    @OnTextChanged(R.id.item_searcher)
    public void onNameTextChange(CharSequence text) {
        String name = text.toString();
        // A search needs at least three characters: "it" clears the results, while "ite" calls
        // fetchIndustry("ite").
        if (name.length() > 2) {
            interactor.fetchIndustry(name);

        } else {
            // Too-short input shows the hint again and empties the current results.
            resultHint.setVisibility(View.VISIBLE);
            industryList.clear();
            industryList.addAll(industryList);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.item_searcher_add)
    public void addIndustry() {
        // The typed industry is passed on only when Utils.validateEmpty returns -1; any other
        // result leaves the dialog open and does nothing.
        if (Utils.validateEmpty(name) == -1) {
            // The activity is reached only when delivering to the target fragment throws. An
            // exception from the activity itself propagates.
            try {
                ((SearchIndustryView) getTargetFragment()).onIndustrySelected(name.getText().toString());
            } catch (Exception e) {
                ((SearchIndustryView) getActivity()).onIndustrySelected(name.getText().toString());
            }
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus plus SOFT_INPUT_STATE_VISIBLE makes the keyboard show each time the dialog
        // resumes.
        name.requestFocus();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // The target fragment is read first and the activity second, so when both succeed the
        // activity's industry stays in the field. Because setText triggers the text watcher, a
        // prefilled value of three or more characters starts a search.
        try {
            name.setText(((SearchIndustryView) getTargetFragment()).getIndustry());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            name.setText(((SearchIndustryView) getActivity()).getIndustry());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response) {
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onErrors(List<Models.Error> errors) {

    }

    @Override
    public void onFetchIndustry(List<String> industries) {
        // The list view is shown and the hint hidden. Then the contents are replaced in place and
        // the adapter is told to redraw.
        industryListView.setVisibility(View.VISIBLE);
        resultHint.setVisibility(View.GONE);
        industryList.clear();
        industryList.addAll(industries);
        adapter.notifyDataSetChanged();
    }

}
