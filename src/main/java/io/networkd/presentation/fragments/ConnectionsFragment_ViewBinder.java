/*
 * Gives ButterKnife a factory that builds a ConnectionsFragment_ViewBinding for the target
 * fragment, finder and source view.
 */
package io.networkd.presentation.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ConnectionsFragment_ViewBinder implements ViewBinder<ConnectionsFragment> {
  @Override
  public Unbinder bind(Finder finder, ConnectionsFragment target, Object source) {
    return new ConnectionsFragment_ViewBinding<>(target, finder, source);
  }
}
