/*
 * Uploads a file as a user's avatar through the cloud service, authorising with that user's token.
 * Its callback adds onUploadImage, which receives an image path.
 */
package io.networkd.domain.interactors;

import io.networkd.domain.models.User;

import java.io.File;

public class UploadAvatarInteractor<E> extends BaseInteractor {

    private Callback output;

    public UploadAvatarInteractor(Callback output) {
        super(output);
        this.output = output;
    }

    public void updateAvatar(User user, File file) {
        userRepo.getCloud().updateAvatar(user.getToken(), file, output);
    }

    public interface Callback<E> extends BaseInteractor.Callback<E> {
        public void onUploadImage(String imagePath);
    }

}
