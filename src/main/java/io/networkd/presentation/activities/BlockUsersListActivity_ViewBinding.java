/*
 * Assigns BlockUsersListActivity's two bound views by id, and findRequiredViewAsType fails when a
 * view is absent or of the wrong type. unbind sets both fields and the target to null, so the
 * activity must not use them after unbinding.
 */
package io.networkd.presentation.activities;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import io.networkd.R;

public class BlockUsersListActivity_ViewBinding<T extends BlockUsersListActivity> implements Unbinder {
  protected T target;

  public BlockUsersListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.listView = finder.findRequiredViewAsType(source, R.id.block_users_listview, "field 'listView'", ListView.class);
    target.noBlockedUsers = finder.findRequiredViewAsType(source, R.id.activity_block_useres_no_users, "field 'noBlockedUsers'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.noBlockedUsers = null;

    this.target = null;
  }
}
