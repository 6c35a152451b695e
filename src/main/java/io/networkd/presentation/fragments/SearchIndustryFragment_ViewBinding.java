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
 * Binds the industry search views of a SearchIndustryFragment and releases them in unbind.
 */
public class SearchIndustryFragment_ViewBinding<T extends SearchIndustryFragment> implements Unbinder {
  protected T target;

  private View view2131755480;

  private TextWatcher view2131755480TextWatcher;

  private View view2131755481;

  public SearchIndustryFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // One required lookup serves both the name field and the text-change callback.
    view = finder.findRequiredView(source, R.id.item_searcher, "field 'name' and method 'onNameTextChange'");
    target.name = finder.castView(view, R.id.item_searcher, "field 'name'", EditText.class);
    view2131755480 = view;
    // Only onTextChanged forwards, so programmatic text changes also start a search.
    view2131755480TextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(view2131755480TextWatcher);
    target.industryListView = finder.findRequiredViewAsType(source, R.id.item_searcher_list_item, "field 'industryListView'", ListView.class);
    target.resultHint = finder.findRequiredViewAsType(source, R.id.search_item_result_hint, "field 'resultHint'", TextView.class);
    view = finder.findRequiredView(source, R.id.item_searcher_add, "method 'addIndustry'");
    view2131755481 = view;
    // Debounced, so repeated taps in quick succession run addIndustry once.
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
    // target is cleared at the end of unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.industryListView = null;
    target.resultHint = null;

    ((TextView) view2131755480).removeTextChangedListener(view2131755480TextWatcher);
    view2131755480TextWatcher = null;
    view2131755480 = null;
    view2131755481.setOnClickListener(null);
    view2131755481 = null;

    this.target = null;
  }
}
