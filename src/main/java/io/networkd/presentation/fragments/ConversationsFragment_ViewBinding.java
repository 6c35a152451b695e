/*
 * Binds ConversationsFragment's list view, empty-state container and pull-to-refresh container
 * from the view source by id. unbind clears the same three fields so the fragment drops its views.
 */
package io.networkd.presentation.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import io.networkd.R;

/**
 * Butter Knife binding: sets ConversationsFragment's view fields.
 */
public class ConversationsFragment_ViewBinding<T extends ConversationsFragment> implements Unbinder {
  protected T target;

  public ConversationsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails when the id is absent from the layout or the view is not of the named
    // class, so a layout change shows up at bind time rather than later.
    target.conversationListView = finder.findRequiredViewAsType(source, R.id.section_all_conversation_list, "field 'conversationListView'", ListView.class);
    target.noConversationsContainer = finder.findRequiredViewAsType(source, R.id.activity_conversations_no_conversations_container, "field 'noConversationsContainer'", LinearLayout.class);
    target.swipeContainer = finder.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.conversationListView = null;
    target.noConversationsContainer = null;
    target.swipeContainer = null;

    this.target = null;
  }
}
