/*
 * Connects a SearchCompanyFragment to views found in source. The constructor stores the search
 * field, result list and hint into the fragment's fields. It forwards text changes to
 * onCompanySearcherTextChange and add-button clicks to onAddCompany. The views and the text
 * listener are kept here so unbind can detach exactly what was attached. unbind may run once; a
 * second call throws because target is already null.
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

public class SearchCompanyFragment_ViewBinding<T extends SearchCompanyFragment> implements Unbinder {
  protected T target;

  private View jobCompanyView;

  private TextWatcher jobCompanyTextWatcher;

  private View addCompanyView;

  public SearchCompanyFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error quoting this description when the id is missing from
    // source, so a layout without the search field cannot bind silently.
    view = finder.findRequiredView(source, R.id.company_searcher, "field 'jobCompany' and method 'onCompanySearcherTextChange'");
    target.jobCompany = finder.castView(view, R.id.company_searcher, "field 'jobCompany'", EditText.class);
    jobCompanyView = view;
    // Only onTextChanged forwards, passing the whole current text, so typing "abc" calls the
    // fragment with "a", then "ab", then "abc".
    jobCompanyTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        target.onCompanySearcherTextChange(arg0);
      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      @Override
      public void afterTextChanged(Editable arg0) {
      }
    };
    ((TextView) view).addTextChangedListener(jobCompanyTextWatcher);
    target.jobCompanyList = finder.findRequiredViewAsType(source, R.id.company_list_item, "field 'jobCompanyList'", ListView.class);
    target.resultListHint = finder.findRequiredViewAsType(source, R.id.activity_experience_job_search_list_hint, "field 'resultListHint'", TextView.class);
    view = finder.findRequiredView(source, R.id.company_searcher_add_company, "method 'onAddCompany'");
    addCompanyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCompany();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.jobCompany = null;
    target.jobCompanyList = null;
    target.resultListHint = null;

    ((TextView) jobCompanyView).removeTextChangedListener(jobCompanyTextWatcher);
    jobCompanyTextWatcher = null;
    jobCompanyView = null;
    // Clearing the click listener drops the anonymous listener's reference to target, so the
    // button no longer keeps the fragment reachable.
    addCompanyView.setOnClickListener(null);
    addCompanyView = null;

    this.target = null;
  }
}
