/*
 * Forwards an uploaded image path to an UploadAvatarView, on top of the generic success and error
 * handling of the raw BasePresenter.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.UploadAvatarInteractor;
import io.networkd.presentation.listeners.UploadAvatarView;

public class UploadAvatarPresenter extends BasePresenter implements UploadAvatarInteractor.Callback{

    private UploadAvatarView view;

    public UploadAvatarPresenter(UploadAvatarView view) {
        super(view);
        this.view = view;
    }

    /**
     * The image path is passed through as received.
     */
    @Override
    public void onUploadImage(String imagePath) {
        view.onUploadImage(imagePath);
    }
}
