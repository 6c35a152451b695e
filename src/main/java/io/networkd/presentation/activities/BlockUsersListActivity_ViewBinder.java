/*
 * Factory for BlockUsersListActivity's views: bind returns a new
 * BlockUsersListActivity_ViewBinding, which looks up the views and then serves as the Unbinder.
 */
package io.networkd.presentation.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BlockUsersListActivity_ViewBinder implements ViewBinder<BlockUsersListActivity> {
  @Override public Unbinder bind(Finder finder, BlockUsersListActivity target, Object source) {
    return new BlockUsersListActivity_ViewBinding<>(target, finder, source);
  }
}
