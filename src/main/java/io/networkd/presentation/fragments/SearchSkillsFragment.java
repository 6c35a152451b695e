/*
 * Shows a dialog for picking or typing a skill for the user's profile, built on the interests
 * search layout and its ids. Typing three or more characters asks the interactor for skills.
 * Results arrive as skills through onFetchSkills or as interests through onFetchInterests, and
 * both refill the single skillList that the adapter displays. Picking a row or pressing add first
 * checks the name against the current user's skills. The name then goes to the target fragment,
 * which must be a UserProfileFragment, and a toast is shown. Clearing the field afterwards leads
 * through the text watcher to onSkillNameTextChange, which empties the list and shows the hint
 * again while the dialog stays open for more additions.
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
import io.networkd.domain.interactors.SkillsInteractor;
import io.networkd.domain.models.Interest;
import io.networkd.domain.models.Skill;
import io.networkd.domain.models.User;
import io.networkd.presentation.listeners.SkillView;
import io.networkd.presentation.presenters.SkillsPresenter;

import java.util.LinkedList;
import java.util.List;

/**
 * SearchSkillsFragment
 */
public class SearchSkillsFragment
        extends BaseSearchDialogFragment
        implements SkillView<List<Interest>> {

    private SkillsInteractor interactor;
    /**
     * The adapter's data. Both fetch callbacks and the short-query branch change it in place.
     */
    private List<Skill> skillList;
    private ArrayAdapter<Skill> adapter;
    private View mainLayout;

    @BindView(R.id.interests_searcher) protected EditText skillName;
    @BindView(R.id.interests_list_item) protected ListView skillsListView;
    @BindView(R.id.fragment_search_interests_search_result_hint) protected TextView resultListHint;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SkillsPresenter<List<Interest>> presenter = new SkillsPresenter<>(this);
        interactor = new SkillsInteractor<>(presenter);
        skillList = new LinkedList<>();
        adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_list_item_view, skillList);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reuses the interests search layout, so the ids bound here are the interests ones.
        mainLayout = inflater.inflate(R.layout.fragment_search_interests, container, false);
        ButterKnife.bind(this, mainLayout);
        skillsListView.setAdapter(adapter);
        skillsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes skillList directly, which matches the rows because the
                // adapter displays that same list.
                Skill skill = skillList.get(i);
                // validateSkill stops a duplicate here and shows a toast; only a skill the user
                // does not have yet reaches the target fragment.
                if (validateSkill(skill.getTitle())) {
                    ((UserProfileFragment) getTargetFragment()).onSkillSelected(skill);
                    showCenteredToast(String.format(getResources().getString(R.string.activity_your_interest_added), skill.getTitle()));
                    // Emptying the field also resets the list, through onSkillNameTextChange.
                    skillName.setText("");
                }
            }
        });
        skillName.requestFocus();
        return mainLayout;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar before any content is added, as requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onSuccess(List<Interest> response) {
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
    public void onFetchInterests(List<Interest> interests) {
        // Both fetch callbacks show the list and hide the hint before replacing all rows.
        skillsListView.setVisibility(View.VISIBLE);
        resultListHint.setVisibility(View.GONE);
        this.skillList.clear();
        // Each interest becomes a Skill built from its title with false as the second argument.
        // For example, two interests give two skills, which replace every earlier row.
        List<Skill> skills = new LinkedList<>();
        for (Interest interest : interests) {
            skills.add(new Skill(interest.getTitle(), false));
        }
        this.skillList.addAll(skills);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFetchSkills(List<Skill> skills) {
        skillsListView.setVisibility(View.VISIBLE);
        resultListHint.setVisibility(View.GONE);
        this.skillList.clear();
        this.skillList.addAll(skills);
        adapter.notifyDataSetChanged();
    }

    @OnTextChanged(R.id.interests_searcher)
    public void onSkillNameTextChange(CharSequence chars) {
        final String query = chars.toString();
        // Queries of three or more characters start a fetch. Shorter ones, including the empty
        // text left after an add, hide the list and show the hint.
        if (query.length() > 2) {
            interactor.fetchSkills(query);
        } else {
            resultListHint.setVisibility(View.VISIBLE);
            skillsListView.setVisibility(View.GONE);
            skillList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.interests_searcher_add_interest)
    public void addSkill() {
        // Only a validateEmpty result of -1 lets the typed name through; any other result shows
        // the valid-skill toast.
        if (interactor.validateEmpty(skillName) == -1) {
            String skillValue = skillName.getText().toString();
            if (validateSkill(skillValue)) {
                ((UserProfileFragment) getTargetFragment()).onAddSkill(skillValue);
                showCenteredToast(String.format(getResources().getString(R.string.activity_your_interest_added), skillValue));
                skillName.setText("");
            }
        } else {
            showCenteredToast(getResources().getString(R.string.activity_your_interest_valid_skill));
        }
    }

    /**
     * Shows center toast
     */
    private void showCenteredToast(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        // The message view may not be found, so its gravity is set only when it exists. The toast
        // itself is centred vertically either way.
        TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if (v != null) {
            v.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    /**
     * Checks if skill exists
     */
    private boolean validateSkill(String name) {
        boolean valid = true;
        User user = interactor.getUser();
        // Builds a Skill with true as the second argument and relies on Skill.equals inside
        // contains to decide whether the user already has this skill.
        if (user.getSkills().contains(new Skill(name, true))) {
            showCenteredToast(getResources().getString(R.string.activity_your_interest_existed_skill));
            valid = false;
        }
        return valid;
    }

    @Override
    public void onResume() {
        super.onResume();
        skillName.requestFocus();
        // Asks for the soft keyboard each time the dialog resumes.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View getContainerLayout() {
        // Returns the inflated root, which is null until onCreateView has run.
        return mainLayout;
    }

}
