/*
 * Shows a dialog for adding interests to the user's profile. The user can tap a suggested or
 * searched interest, or type a new one, and each accepted choice goes to the target fragment,
 * which must be a UserProfileFragment. onCreate builds the presenter and interactor chain and
 * immediately requests suggested interests. onFetchInterests receives both those suggestions and
 * later search results, and keeps the first non-empty batch as the fallback shown for short
 * queries. validateInterest checks the user's current interests against a size limit and for
 * duplicates before anything is added. The dialog stays open after each addition, and the field is
 * cleared for the next entry.
 */
package io.networkd.presentation.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import io.networkd.R;
import io.networkd.data.storage.remote.Models;
import io.networkd.domain.interactors.InterestsInteractor;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.User;
import io.networkd.presentation.listeners.InterestsView;
import io.networkd.presentation.presenters.InterestsPresenter;

import java.util.LinkedList;
import java.util.List;

public class SearchInterestsFragment extends BaseSearchDialogFragment implements InterestsView<List<Interest>> {


    @BindView(R.id.interests_list_item)
    protected ListView interestListView;
    @BindView(R.id.fragment_search_interests_search_result_hint)
    protected TextView resultListHint;
    @BindView(R.id.interests_searcher)
    protected EditText interestName;
    private ArrayAdapter<Interest> adapter;
    /**
     * Backs the adapter directly, so it is refilled in place and never reassigned.
     */
    private List<Interest> interestsList;
    /**
     * Filled from the first non-empty fetch result and reused whenever the query drops below three
     * characters.
     */
    private List<Interest> suggestedList;
    private View mainLayout;
    private InterestsInteractor interactor;

    @Override
    public View getContainerLayout() {
        return mainLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterestsPresenter<List<Interest>> presenter = new InterestsPresenter<>(this);
        interactor = new InterestsInteractor<>(presenter);
        suggestedList = new LinkedList<>();
        interestsList = new LinkedList<>();
        adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_list_item_view, interestsList);
        // This request's answer arrives through onFetchInterests, which stores it as the
        // suggestions if nothing has been stored yet.
        interactor.fetchSuggestedInterests();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_search_interests, container, false);
        ButterKnife.bind(this, mainLayout);

        interestListView.setAdapter(adapter);
        interestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Interest interest = interestsList.get(position);
                // Validation uses only the title, but the full Interest object from the list is
                // what gets passed on.
                if (validateInterest(interest.getTitle())) {
                    ((UserProfileFragment) getTargetFragment()).onInterestSelected(interest);
                    showCenteredToast(String.format(getResources().getString(R.string.activity_your_interest_added),
                            interest.getTitle()));
                    // The field is cleared instead of dismissing, so several interests can be
                    // added in one visit.
                    interestName.setText("");
                }
            }
        });

        interestName.requestFocus();
        return mainLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @OnClick(R.id.fragment_search_interests_add_interest_button)
    public void addInterest() {
        // Text is accepted only when interactor.validateEmpty returns -1; any other result shows
        // the valid-interest toast.
        if (interactor.validateEmpty(interestName) == -1) {
            String interestValue = interestName.getText().toString();
            if (validateInterest(interestValue)) {
                ((UserProfileFragment) getTargetFragment()).onAddInterest(interestValue);
                showCenteredToast(String.format(getResources().getString(R.string.activity_your_interest_added), interestValue));
                interestName.setText("");
            }

        } else {
            showCenteredToast(getResources().getString(R.string.activity_your_interest_valid_interest));
        }
    }


    @Override
    public void onSuccess(List<Interest> response) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onErrors(List<Models.Error> errors) {

    }

    @Override
    public void onFetchInterests(List<Interest> interests) {
        // Example: if 5 suggestions arrive first, they are stored, and a later search returning 2
        // interests is shown without changing the stored 5. An empty first batch leaves
        // suggestedList empty, so the next non-empty batch becomes the suggestions.
        if (suggestedList.isEmpty()) {
            suggestedList.addAll(interests);
        }
        interestListView.setVisibility(View.VISIBLE);
        resultListHint.setVisibility(View.GONE);
        interestsList.clear();
        interestsList.addAll(interests);
        adapter.notifyDataSetChanged();
    }

    @OnTextChanged(R.id.fragment_search_interests_interest_name)
    public void onInterestNameTextChange(CharSequence text) {
        String name = text.toString();
        // More than two characters searches; shorter text shows the suggested-interests hint and
        // puts the stored suggestions back in the list.
        if (name.length() > 2) {
            interactor.fetchInterest(name);
        } else {
            resultListHint.setVisibility(View.VISIBLE);
            resultListHint.setText(getResources().getString(R.string.activity_experience_job_search_suggested_interests));
            interestsList.clear();
            interestsList.addAll(suggestedList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Centres the toast vertically. It also centres the message text when the toast's view has a
     * TextView with android.R.id.message; the null check skips that step when it does not.
     */
    private void showCenteredToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if (v != null) {
            v.setGravity(Gravity.CENTER);
        }
        toast.show();
    }
    /**
     * Returns true only when the user holds fewer than InterestsInteractor.MAX_INTEREST interests
     * and none equal to the probe. Each failure shows its own toast. Because the size check comes
     * first, a user already at the limit gets the no-more-interests message even for a new name.
     */
    private boolean validateInterest(String name) {
        boolean addIt = true;
        User user = interactor.getUser();
        if (user.getInterests().size() < InterestsInteractor.MAX_INTEREST) {
            if (user
                    .getInterests().contains(new Interest(name, true))) {
                showCenteredToast(getResources().getString(R.string.activity_your_interest_existed_interest));
                addIt = false;
            }
        } else {
            showCenteredToast(getResources().getString(R.string.activity_your_interest_no_more_interest));
            addIt = false;
        }
        return addIt;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is refocused and the keyboard requested each time the dialog resumes.
        interestName.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
