/*
 * Binds ConnectionsFragment's empty-list message, pull-to-refresh container and list view by id
 * when constructed. unbind nulls those same fields again so the fragment drops its views.
 */
package io.networkd.presentation.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import io.networkd.R;

/**
 * Butter Knife binding: sets ConnectionsFragment's view fields.
 */
public class ConnectionsFragment_ViewBinding<T extends ConnectionsFragment> implements Unbinder {
  protected T target;

  public ConnectionsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or of another class, and the quoted
    // field name goes into that error.
    target.noConnectionMessage = finder.findRequiredViewAsType(source, R.id.activity_connections_no_connection, "field 'noConnectionMessage'", TextView.class);
    target.swipeContainer = finder.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
    target.connectionListView = finder.findRequiredViewAsType(source, R.id.section_all_connection_list, "field 'connectionListView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since the target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.noConnectionMessage = null;
    target.swipeContainer = null;
    target.connectionListView = null;

    this.target = null;
  }
}
