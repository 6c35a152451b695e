/*
 * Forwards the block result message from the interactor to a BlockUserView; generic success and
 * errors are handled by BasePresenter.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.BlockUserInteractor;
import io.networkd.presentation.listeners.BlockUserView;

public class BlockUserPresenter extends BasePresenter implements BlockUserInteractor.Callback{

    private BlockUserView view;

    public BlockUserPresenter(BlockUserView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onBlock(String message) {
        view.onBlock(message);
    }
}
