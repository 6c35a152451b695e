/*
 * Relays blocked-user results to a BlockUsersListView: the fetched list, and the position of a
 * user who was just unblocked. Generic success and errors come from the raw BasePresenter.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.BlockUserListInteractor;
import io.networkd.domain.models.PersonBasicInfo;
import io.networkd.presentation.listeners.BlockUsersListView;

import java.util.List;

public class BlockUserListPresenter extends BasePresenter implements BlockUserListInteractor.Callback{

    private BlockUsersListView view;

    public BlockUserListPresenter(BlockUsersListView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onUnblockedUser(int pos) {
        // The position is passed on unchanged and is not checked against any list size.
        view.onUnblockedUser(pos);
    }

    @Override
    public void onFetchedBlockedUsers(List<PersonBasicInfo> blockedUsers) {
        view.onFetchedBlockedUsers(blockedUsers);
    }
}
