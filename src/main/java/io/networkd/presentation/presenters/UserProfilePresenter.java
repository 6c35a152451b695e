/*
 * Forwards profile-editing events to a UserProfileView: the position of the work-experience or
 * study entry to edit, an uploaded image path and an avatar-removal message.
 */
package io.networkd.presentation.presenters;

import android.util.Log;

import io.networkd.domain.interactors.UserProfileInteractor;
import io.networkd.presentation.listeners.UserProfileView;

public class UserProfilePresenter<E> extends BasePresenter<E> implements UserProfileInteractor.Callback<E>{

    private UserProfileView<E> view;

    public UserProfilePresenter(UserProfileView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onEditWorkExperience(int position) {
        view.onEditWorkExperience(position);
    }

    @Override
    public void onEditStudy(int position) {
        view.onEditStudy(position);
    }

    @Override
    public void onUploadImage(String imagePath) {
        view.onUploadImage(imagePath);
    }

    @Override
    public void onSuccessAtlasOperation(int type, String message) {
        // Only writes a debug log line; neither the type nor the message reaches the view, and the
        // check is on the strong field, not on the weak reference.
        if(view != null){
            Log.d("aapdl", "Type 2");
        }
    }

    @Override
    public void onRemoveAvatar(String message) {
        view.onRemoveAvatar(message);
    }
}
