/*
 * Binds a SearchIndustryFragment to the views in source. It fills the fragment's name, list and
 * hint fields, sends text changes to onNameTextChange, and sends add-button clicks to addIndustry.
 * The views and the watcher are retained so unbind can detach them and clear the fragment's
 * fields; unbind works once and throws if repeated.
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

public class SearchIndustryFragment_ViewBinding<T extends SearchIndustryFragment> implements Unbinder {
  protected T target;

  private View nameView;

  private TextWatcher nameTextWatcher;

  private View addIndustryView;

  public SearchIndustryFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description names both the field and the method, because one lookup serves both before
    // the view is cast to EditText.
    view = finder.findRequiredView(source, R.id.item_searcher, "field 'name' and method 'onNameTextChange'");
    target.name = finder.castView(view, R.id.item_searcher, "field 'name'", EditText.class);
    nameView = view;
    // Only onTextChanged forwards anything, handing over the entire current text; for example,
    // typing "ite" calls the fragment with "i", "it" and then "ite".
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
    target.industryListView = finder.findRequiredViewAsType(source, R.id.item_searcher_list_item, "field 'industryListView'", ListView.class);
    target.resultHint = finder.findRequiredViewAsType(source, R.id.search_item_result_hint, "field 'resultHint'", TextView.class);
    view = finder.findRequiredView(source, R.id.item_searcher_add, "method 'addIndustry'");
    addIndustryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addIndustry();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind would find every reference already cleared, so it fails fast instead.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.industryListView = null;
    target.resultHint = null;

    ((TextView) nameView).removeTextChangedListener(nameTextWatcher);
    nameTextWatcher = null;
    nameView = null;
    // Removing the click listener releases the anonymous listener's reference to target.
    addIndustryView.setOnClickListener(null);
    addIndustryView = null;

    this.target = null;
  }
}
