/*
 * Lets the user pick a profile photo, show it and send it to the server. The host activity is
 * captured in onAttach, and onCreateView builds the interactor that holds the user. A tap opens a
 * one-photo picker. Its result sets the avatar path locally, displays it and starts the upload.
 * The view callbacks then store the new path, update the user, and tell the host once a non-null
 * success arrives.
 */
package io.networkd.presentation.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.interactors.UploadAvatarInteractor;
import io.networkd.domain.models.Photo;
import io.networkd.domain.models.User;
import io.networkd.presentation.listeners.IntroView;
import io.networkd.presentation.listeners.UploadAvatarView;
import io.networkd.presentation.presenters.UploadAvatarPresenter;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.photo_picker.PhotoPickerView;

import java.io.File;
import java.util.ArrayList;

/**
 * Provides a view with Avatar info.
 */
public class UploadAvatarFragment extends BaseFragment implements UploadAvatarView {

    /**
     * Serves as both the displayed avatar and the tap target that opens the picker; it is bound in
     * onCreateView.
     */
    @BindView(R.id.fragment_your_profile_photo)
    ImageView avatar;

    /**
     * Host activity, cast in onAttach; onSuccess uses it to report that the info was saved.
     */
    private IntroView introView;
    private UploadAvatarInteractor interactor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_avatar, container, false);
        ButterKnife.bind(this, view);

        // The presenter gets this fragment as its view, so results return through onUploadImage
        // and onSuccess.
        interactor = new UploadAvatarInteractor(new UploadAvatarPresenter(this));

        // Shows any avatar the user already has; with none, the image view keeps what the layout
        // gives it.
        if (interactor.getUser().getAvatar() != null) {
            updateAvatarImage(interactor.getUser().getAvatar().getPath());
        }

        return view;
    }

    @OnClick(R.id.fragment_your_profile_photo)
    public void chooseAvatar() {
        // Limits the choice to one photo, so onActivityResult reads only index 0 of the returned
        // list.
        PhotoPickerView.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(getContext(), this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement IntroView, or this cast throws ClassCastException.
        this.introView = (IntroView) context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK && requestCode == PhotoPickerView.REQUEST_CODE && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPickerView.KEY_SELECTED_PHOTOS);
            File file = new File(photos.get(0));
            Uri uri = Uri.fromFile(file);
            String decodedImgUri = uri.toString().replaceAll("%20", " ");

            User user = interactor.getUser();
            // Creates a Photo when the user has none, else reuses the existing one.
            if (user.getAvatar() == null) {
                Photo photo = new Photo(decodedImgUri);
                user.setAvatar(photo);
            } else {
                user.getAvatar().setPath(decodedImgUri);
            }
            interactor.setUser(user);

            updateAvatarImage(decodedImgUri);

            // upload photo to the server
            uploadAvatar(file);
        }
    }

    /**
     * Uploads user Avatar to the server.
     *
     * @param file the image file
     */
    private void uploadAvatar(File file) {
        showProgressDialog();
        interactor.updateAvatar(interactor.getUser(), file);
    }

    @Override
    public void onUploadImage(String newPath) {
        // Replaces the local file URI stored in onActivityResult with newPath, then saves the user
        // locally and through updateUser.
        User user = interactor.getUser();
        Photo avatar = user.getAvatar();
        if (avatar == null) {
            avatar = new Photo(newPath);
        } else {
            avatar.setPath(newPath);
        }
        user.setAvatar(avatar);
        interactor.setUser(user);
        interactor.updateUser(user);
    }

    @Override
    public void onSuccess(Object response) {
        // A null response is ignored, so the host hears only of a real result.
        if(response != null) {
            introView.savedInfo();
        }
    }

    /**
     * Update user Avatar image
     *
     * @param path path or URI of the image to display
     */
    private void updateAvatarImage(String path){
        ImageLoader imageLoader = ImageUtils.getImageLoader(getContext());
        imageLoader.displayImage(path, avatar, ImageUtils.getDefaultOptions(),
                ImageUtils.getImageLoadingListener(avatar, true));
    }
}
