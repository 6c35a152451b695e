/*
 * Wires a SearchDegreeFragment to the views in source. The search field, result list and hint go
 * into the fragment's fields. Text changes are forwarded to onNameTextChange and clicks on the add
 * button to addDegree. The found views and the listener are kept so unbind can remove exactly what
 * was added; a second unbind throws.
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

public class SearchDegreeFragment_ViewBinding<T extends SearchDegreeFragment> implements Unbinder {
  protected T target;

  private View nameView;

  private TextWatcher nameTextWatcher;

  private View addDegreeView;

  public SearchDegreeFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // One view serves as both the name field and the source of the text callback, so it is looked
    // up once and then cast to EditText.
    view = finder.findRequiredView(source, R.id.item_searcher, "field 'name' and method 'onNameTextChange'");
    target.name = finder.castView(view, R.id.item_searcher, "field 'name'", EditText.class);
    nameView = view;
    // Only onTextChanged forwards, with the full current text, so the fragment's length check sees
    // "ab" and then "abc" as the user types.
    nameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        target.onNameTextChange(arg0);
      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      @Override
      public void afterTextChanged(Editable arg0) {
      }
    };
    ((TextView) view).addTextChangedListener(nameTextWatcher);
    target.degreeListView = finder.findRequiredViewAsType(source, R.id.item_searcher_list_item, "field 'degreeListView'", ListView.class);
    target.resultHint = finder.findRequiredViewAsType(source, R.id.search_item_result_hint, "field 'resultHint'", TextView.class);
    view = finder.findRequiredView(source, R.id.item_searcher_add, "method 'addDegree'");
    addDegreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDegree();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, since every field below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.degreeListView = null;
    target.resultHint = null;

    ((TextView) nameView).removeTextChangedListener(nameTextWatcher);
    nameTextWatcher = null;
    nameView = null;
    // Removing the click listener drops the anonymous class's hold on target.
    addDegreeView.setOnClickListener(null);
    addDegreeView = null;

    this.target = null;
  }
}
