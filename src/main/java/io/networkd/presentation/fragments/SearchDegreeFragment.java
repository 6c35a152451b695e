/*
 * Shows a dialog where the user types a degree, looks up matches through a DegreeInteractor, and
 * hands the chosen or typed value back to whoever opened it. onCreate builds the presenter and
 * interactor chain with this fragment as the view, and creates the list and adapter that
 * onCreateView later attaches. Typing more than two characters asks the interactor for matches;
 * the presenter answers through onFetchDegree, which refills the shared list. A pick is offered to
 * both the target fragment and the activity through SearchDegreeView, and then the dialog closes.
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
import io.networkd.domain.interactors.DegreeInteractor;
import io.networkd.presentation.listeners.DegreeView;
import io.networkd.presentation.listeners.SearchDegreeView;
import io.networkd.presentation.presenters.DegreePresenter;
import io.networkd.presentation.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class SearchDegreeFragment extends BaseSearchDialogFragment implements DegreeView<String> {
    @BindView(R.id.item_searcher_list_item)
    ListView degreeListView;
    @BindView(R.id.item_searcher)
    EditText name;
    @BindView(R.id.search_item_result_hint)
    TextView resultHint;
    /**
     * The adapter reads this same list object, so results are written into it with clear and
     * addAll rather than by swapping the reference.
     */
    private List<String> degreeList;
    private ArrayAdapter<String> adapter;
    private DegreeInteractor interactor;
    private View mainLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DegreePresenter<String> presenter = new DegreePresenter<>(this);
        interactor = new DegreeInteractor<>(presenter);
        degreeList = new LinkedList<>();
        // Built before any view exists, so onCreate must run before onCreateView uses the adapter.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_list_item_view, degreeList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_search_item, container, false);
        ButterKnife.bind(this, mainLayout);


        degreeListView.setAdapter(adapter);
        degreeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes degreeList directly, which matches the rows because the adapter
                // shows that same list.
                String degree = degreeList.get(position);
                // Each recipient is tried on its own. A null target, or one that is not a
                // SearchDegreeView, throws and is logged, and the activity is still tried. Either
                // recipient, both or neither may receive the degree.
                try {
                    ((SearchDegreeView) getTargetFragment()).onDegreeSelected(degree);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ((SearchDegreeView) getActivity()).onDegreeSelected(degree);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        name.setHint("Degree");
        name.requestFocus();
        return mainLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // requestFeature must come before the dialog's content is set; onCreateDialog runs early
        // enough for that.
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
        // Three characters is the minimum query: "ab" goes to the else branch, while "abc" calls
        // fetchDegree("abc").
        if (name.length() > 2) {
            interactor.fetchDegree(name);

        } else {
            // Shorter input shows the hint again and clears the current results.
            resultHint.setVisibility(View.VISIBLE);
            degreeList.clear();
            degreeList.addAll(degreeList);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.item_searcher_add)
    public void addDegree() {
        // The typed text is delivered only when Utils.validateEmpty returns -1; otherwise nothing
        // happens and the dialog stays open.
        if (Utils.validateEmpty(name) == -1) {
            // Here the activity is only a fallback, used when delivering to the target fragment
            // throws. An exception from the activity call itself is not caught.
            try {
                ((SearchDegreeView) getTargetFragment()).onDegreeSelected(name.getText().toString());
            } catch (Exception e) {
                ((SearchDegreeView) getActivity()).onDegreeSelected(name.getText().toString());
            }
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focusing the field together with SOFT_INPUT_STATE_VISIBLE brings up the keyboard when
        // the dialog resumes.
        name.requestFocus();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Both sources are read in turn, so when both succeed the activity's value is the one left
        // in the field. setText fires the text watcher, so a prefilled value longer than two
        // characters starts a search at once.
        try {
            name.setText(((SearchDegreeView) getTargetFragment()).getDegree());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            name.setText(((SearchDegreeView) getActivity()).getDegree());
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
    public void onFetchDegree(List<String> degrees) {
        // The list view is made visible and the hint hidden. The list is then refilled in place,
        // and notifyDataSetChanged redraws the rows.
        degreeListView.setVisibility(View.VISIBLE);
        resultHint.setVisibility(View.GONE);
        degreeList.clear();
        degreeList.addAll(degrees);
        adapter.notifyDataSetChanged();
    }
}
