/*
 * Receives the fetched blocked users, starts an unblock by user id and position, and learns which
 * position was unblocked.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.PersonBasicInfo;

import java.util.List;

public interface BlockUsersListView extends BaseView {
  void onFetchedBlockedUsers(List<PersonBasicInfo> response);

  void unblockUser(String userId, int position);

  void onUnblockedUser(int position);

}
