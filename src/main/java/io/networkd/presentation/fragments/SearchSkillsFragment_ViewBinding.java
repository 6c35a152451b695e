/*
 * Binds a SearchSkillsFragment to the interests search layout. The constructor looks up the shared
 * interests ids and fills the fragment's skillName, skillsListView and resultListHint fields. It
 * forwards text changes to onSkillNameTextChange and clicks on the add view to addSkill. The edit
 * view and the add view are kept here only so that unbind can detach their listeners. unbind
 * clears the fragment's fields, removes both listeners and then drops the target, after which a
 * second unbind throws.
 */
package io.networkd.presentation.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import io.networkd.R;

/**
 * SearchSkillsFragment_ViewBinding
 * Allows to unbind views
 */
public class SearchSkillsFragment_ViewBinding<T extends SearchSkillsFragment> implements Unbinder {
    protected T target;

    private View skillNameView;
    private TextWatcher skillNameTextWatcher;
    private View addSkillView;

    public SearchSkillsFragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // These are the same ids the interests dialog uses; a layout without them makes this call
        // throw.
        view = finder.findRequiredView(source, R.id.interests_searcher, "field 'skillName' and method 'onSkillNameTextChange'");
        target.skillName = finder.castView(view, R.id.interests_searcher, "field 'skillName'", EditText.class);
        skillNameView = view;
        skillNameTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Each edit, including setText(""), is forwarded to onSkillNameTextChange.
                target.onSkillNameTextChange(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        };
        ((TextView) view).addTextChangedListener(skillNameTextWatcher);

        target.skillsListView = finder.findRequiredViewAsType(source, R.id.interests_list_item, "field 'skillsListView'", ListView.class);
        target.resultListHint = finder.findRequiredViewAsType(source, R.id.fragment_search_interests_search_result_hint, "field 'resultListHint'", TextView.class);

        // The add view is bound only for its click, so it is neither cast nor stored on the
        // fragment.
        view = finder.findRequiredView(source, R.id.interests_searcher_add_interest, "method 'addSkill'");
        addSkillView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addSkill();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A repeat call fails here because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.skillName = null;
        target.skillsListView = null;
        target.resultListHint = null;

        ((TextView) skillNameView).removeTextChangedListener(skillNameTextWatcher);
        // The watcher was removed just before this, so later edits to the view no longer reach the
        // cleared fragment.
        skillNameTextWatcher = null;
        skillNameView = null;

        addSkillView.setOnClickListener(null);
        addSkillView = null;

        // Clearing target last marks the binding as spent for the guard above.
        this.target = null;
    }
}
