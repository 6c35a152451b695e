/*
 * Wires a SearchInterestsFragment to its inflated views for Butter Knife. The constructor looks up
 * the search EditText, the result ListView and the hint TextView by id and stores them in the
 * fragment's fields. It also attaches a text watcher and a click listener that call back into the
 * fragment. The binding keeps its own references to the two views that carry listeners, so that
 * unbind can detach them later. The constructor runs once, and unbind may run only once for each
 * binding.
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
 * SearchInterestsFragment_ViewBinding
 * Allows to unbind views
 */
public class SearchInterestsFragment_ViewBinding<T extends SearchInterestsFragment> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can remove the text watcher from this same view.
     */
    private View interestNameView;
    private TextWatcher interestNameTextWatcher;
    private View addInterestView;

    public SearchInterestsFragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // findRequiredView throws when source has no view with this id, and the description string
        // names the field and method in that error.
        view = finder.findRequiredView(source, R.id.interests_searcher, "field 'interestName' and method 'onInterestNameTextChange'");
        target.interestName = finder.castView(view, R.id.interests_searcher, "field 'interestName'", EditText.class);
        interestNameView = view;
        // Only onTextChanged forwards to the fragment; the other two callbacks are empty, so the
        // fragment gets the full current text after each edit.
        interestNameTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onInterestNameTextChange(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        };
        ((TextView) view).addTextChangedListener(interestNameTextWatcher);

        target.interestListView = finder.findRequiredViewAsType(source, R.id.interests_list_item, "field 'interestListView'", ListView.class);
        target.resultListHint = finder.findRequiredViewAsType(source, R.id.fragment_search_interests_search_result_hint, "field 'resultListHint'", TextView.class);

        view = finder.findRequiredView(source, R.id.interests_searcher_add_interest, "method 'addInterest'");
        addInterestView = view;
        // The debouncing listener passes a click on to addInterest and drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addInterest();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and fails here, before touching any view that was
        // already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.interestName = null;
        target.interestListView = null;
        target.resultListHint = null;

        ((TextView) interestNameView).removeTextChangedListener(interestNameTextWatcher);
        // The watcher has already been removed from the view at this point, so dropping these
        // references leaves nothing attached to the view.
        interestNameTextWatcher = null;
        interestNameView = null;

        addInterestView.setOnClickListener(null);
        addInterestView = null;

        // Clearing target last is what the guard above checks on a repeat call.
        this.target = null;
    }
}
