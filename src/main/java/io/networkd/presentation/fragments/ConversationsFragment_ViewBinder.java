/*
 * ButterKnife ViewBinder for ConversationsFragment: it binds views by creating a
 * ConversationsFragment_ViewBinding, which it returns as the Unbinder.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ConversationsFragment_ViewBinder implements ViewBinder<ConversationsFragment> {
  @Override
  public Unbinder bind(Finder finder, ConversationsFragment target, Object source) {
    return new ConversationsFragment_ViewBinding<>(target, finder, source);
  }
}
