/*
 * Adds profile actions to avatar upload: removing the avatar, removing a device and
 * deauthenticating through atlasHandler. All results go to one callback that joins the
 * upload-avatar and AtlasManager callbacks.
 */
package io.networkd.domain.interactors;

import io.networkd.domain.vendor.layer.AtlasManager;

public class UserProfileInteractor<E> extends UploadAvatarInteractor<E> {

    private Callback<E> output;

    public UserProfileInteractor(Callback<E> output) {
        super(output);
        this.output = output;
    }

    /**
     * Unlike removeDevice, this call sends the token it is given, not the stored user's.
     */
    public void removeAvatar(String token) {
        userRepo.getCloud().removeAvatar(token, output);
    }

    public void deauthenticateLayer() {
        atlasHandler.deauthenticate(output);
    }

    public void removeDevice(String deviceKey) {
        // Uses the stored user's token, passing false and a null final argument to the shared
        // add-or-remove device call.
        userRepo.getCloud().addOrRemoveDevice(getUser().getToken(), deviceKey, false, output, null);
    }

    public interface Callback<E> extends UploadAvatarInteractor.Callback<E>,
            AtlasManager.Callback {
        public void onRemoveAvatar(String message);
        public void onEditWorkExperience(final int position);
        public void onEditStudy(final int position);
    }
}
