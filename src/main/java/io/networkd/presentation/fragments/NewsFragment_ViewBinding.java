/*
 * Sets NewsFragment's three view fields from the source and makes the create-news button call
 * goToCreateNews; unbind undoes both. Every lookup is required: a missing view or a wrong type
 * makes the finder fail, and the quoted field or method name appears in its message. unbind works
 * once, because target becomes null and a second call throws IllegalStateException.
 */
package io.networkd.presentation.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import io.networkd.R;

public class NewsFragment_ViewBinding<T extends NewsFragment> implements Unbinder {
  protected T target;

  private View goToCreateNewsView;

  public NewsFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.newsListView = finder.findRequiredViewAsType(source, R.id.news_listview, "field 'newsListView'", ListView.class);
    target.swipeContainer = finder.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.noNewsMessage = finder.findRequiredViewAsType(source, R.id.activity_news_no_news, "field 'noNewsMessage'", TextView.class);
    View view;
    view = finder.findRequiredView(source, R.id.go_to_create_news, "method 'goToCreateNews'");
    goToCreateNewsView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap starts CreateNewsActivity
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToCreateNews();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.newsListView = null;
    target.swipeContainer = null;
    target.noNewsMessage = null;

    // Removing the listener stops the button from keeping a reference to the unbound fragment.
    goToCreateNewsView.setOnClickListener(null);
    goToCreateNewsView = null;

    this.target = null;
  }
}
