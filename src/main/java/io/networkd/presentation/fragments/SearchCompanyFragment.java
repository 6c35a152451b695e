/*
 * Shows a dialog where the user searches company suggestions and picks one, or enters a name of
 * their own. Each change to the search text of more than two characters asks a BaseInteractor to
 * fetch companies. The interactor's BasePresenter reports back to this fragment, and onSuccess
 * refills the suggestion list in place. Both kinds of pick go to the host activity, which must
 * implement SearchCompanyView, through onCompanySelected, and then the dialog is dismissed.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import io.networkd.R;
import io.networkd.data.storage.remote.Models;
import io.networkd.data.storage.remote.models.SuggestCompany;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.presentation.activities.adapters.SuggestCompanyAdapter;
import io.networkd.presentation.listeners.BaseView;
import io.networkd.presentation.listeners.SearchCompanyView;
import io.networkd.presentation.presenters.BasePresenter;

import java.util.LinkedList;
import java.util.List;

public class SearchCompanyFragment extends BaseSearchDialogFragment implements BaseView<List<SuggestCompany>> {

    @BindView(R.id.company_list_item)
    protected ListView jobCompanyList;

    @BindView(R.id.company_searcher)
    protected EditText jobCompany;

    @BindView(R.id.activity_experience_job_search_list_hint)
    protected TextView resultListHint;

    private SuggestCompanyAdapter adapter;
    private List<SuggestCompany> suggestCompanies;
    private BaseInteractor interactor;
    private View mainLayout;

    public SearchCompanyFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The optional "resource" argument is passed to the adapter. If it is missing or the
        // fragment has no arguments, the caught exception leaves it at 0.
        int resource = 0;
        try{
            resource = getArguments().getInt("resource");
        } catch (Exception e) { }

        super.onCreate(savedInstanceState);
        BasePresenter<List<SuggestCompany>> presenter = new BasePresenter<>(this);
        interactor = new BaseInteractor(presenter);
        // The adapter holds this same list instance, so onSuccess changes it in place instead of
        // replacing it.
        suggestCompanies = new LinkedList<>();
        adapter = new SuggestCompanyAdapter(getActivity(), R.layout.suggest_company_list_item, suggestCompanies, resource);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_search_company, container, false);
        ButterKnife.bind(this, mainLayout);
        jobCompanyList.setAdapter(adapter);
        jobCompanyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the shared list by the clicked position, so the pick matches the row the
                // adapter drew.
                SuggestCompany suggestCompany = suggestCompanies.get(i);

                SearchCompanyView searchCompanyView = (SearchCompanyView) getActivity();
                searchCompanyView.onCompanySelected(suggestCompany.getName(), suggestCompany.getLogo());
                SearchCompanyFragment.this.dismiss();
            }
        });

        jobCompany.requestFocus();
        SearchCompanyView searchCompanyView = (SearchCompanyView) getActivity();
        // Fills the field from the host activity. The text-change binding is attached by
        // ButterKnife.bind above, so a prefilled name longer than two characters starts a fetch at
        // once.
        jobCompany.setText(searchCompanyView.getCompanyName());

        return mainLayout;
    }

    @OnClick(R.id.fragment_dialog_add_company)
    public void onAddCompany(){
        String companyName = jobCompany.getText().toString();
        // Empty input is ignored. A name typed by hand is passed with a null logo.
        if(!companyName.isEmpty()){
            SearchCompanyView searchCompanyView = (SearchCompanyView) getActivity();
            searchCompanyView.onCompanySelected(companyName, null);
            dismiss();
        }
    }

    @OnTextChanged(R.id.company_searcher)
    public void onCompanySearcherTextChange(CharSequence text) {
        String query = text.toString();
        // For example, "abc" starts a fetch, while "ab" shows the hint and hides the list without
        // clearing earlier results.
        if(query.length() > 2 ){
            interactor.fetchCompanies(query);
        } else {
            resultListHint.setVisibility(View.VISIBLE);
            jobCompanyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(List<SuggestCompany> response) {
        jobCompanyList.setVisibility(View.VISIBLE);
        resultListHint.setVisibility(View.GONE);
        suggestCompanies.clear();
        suggestCompanies.addAll(response);
        adapter.notifyDataSetChanged();
    }

    /**
     * Errors leave the list and hint as they are.
     */
    @Override
    public void onError(String error) {

    }

    @Override
    public void onErrors(List<Models.Error> errors) {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature is requested on the dialog built here, before its content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }


    @Override
    public View getContainerLayout() {
        // Returns the root view from onCreateView, which is null before the view is created.
        return mainLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again and the keyboard shown on each resume. The null checks cover a
        // fragment with no dialog or a dialog with no window.
        jobCompany.requestFocus();
        if(getDialog() != null){
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }


}
