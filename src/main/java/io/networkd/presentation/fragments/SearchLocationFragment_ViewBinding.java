/*
 * Connects a SearchLocationFragment to its inflated layout. The constructor resolves the place
 * EditText, the results ListView and the hint TextView into the fragment's fields. It forwards
 * each text change to onNameTextChange and routes clicks on the add view to addLocation. The two
 * views that carry listeners are remembered here, so that unbind can detach those listeners and
 * then clear every field it set. Each binding is used for one bind and one unbind.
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
 * SearchLocationFragment_ViewBinding
 * Allows to unbind views
 */
public class SearchLocationFragment_ViewBinding<T extends SearchLocationFragment> implements Unbinder {
    protected T target;

    private View nameView;
    private TextWatcher nameTextWatcher;
    private View addLocationView;

    public SearchLocationFragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        view = finder.findRequiredView(source, R.id.location_searcher, "field 'name' and method 'onNameTextChange'");
        // castView checks that the view found really is an EditText, and throws otherwise.
        target.name = finder.castView(view, R.id.location_searcher, "field 'name'", EditText.class);
        nameView = view;
        nameTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onNameTextChange(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        };
        ((TextView) view).addTextChangedListener(nameTextWatcher);

        // findRequiredViewAsType does the lookup and the type check in one call, for fields that
        // need no listener.
        target.locationListView = finder.findRequiredViewAsType(source, R.id.location_list_item, "field 'locationListView'", ListView.class);
        target.resultHint = finder.findRequiredViewAsType(source, R.id.search_location_result_hint, "field 'resultHint'", TextView.class);

        view = finder.findRequiredView(source, R.id.locations_searcher_add, "method 'addLocation'");
        addLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.addLocation();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Rejects a repeat call made after the fields and listeners have already been released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.name = null;
        target.locationListView = null;
        target.resultHint = null;

        ((TextView) nameView).removeTextChangedListener(nameTextWatcher);
        nameTextWatcher = null;
        nameView = null;

        // Removing the click listener drops the view's hold on the listener, which refers to the
        // fragment.
        addLocationView.setOnClickListener(null);
        addLocationView = null;

        this.target = null;
    }
}
