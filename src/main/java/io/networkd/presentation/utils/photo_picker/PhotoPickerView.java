package io.networkd.presentation.utils.photo_picker;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Starts the photo picker for a fragment, which gets request {@link #REQUEST_CODE} back with the chosen file
 * paths under {@link #KEY_SELECTED_PHOTOS}.
 */
public class PhotoPickerView {

    /**
     * The fragment's onActivityResult checks for this request code.
     */
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_PHOTO_COUNT = "PHOTO_COUNT";

    /**
     * This defaults to one photo, matching the picker's own default.
     */
    private int photoCount = 1;

    public static PhotoPickerView builder() {
        return new PhotoPickerView();
    }

    public PhotoPickerView setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
        return this;
    }

    /** The picker lists the device's pictures only; it has no camera. */
    public PhotoPickerView setShowCamera(boolean showCamera) {
        return this;
    }

    /** The picker returns a photo as soon as it is chosen; it has no preview. */
    public PhotoPickerView setPreviewEnabled(boolean previewEnabled) {
        return this;
    }

    public void start(Context context, Fragment fragment) {
        Intent intent = new Intent(context, PhotoPickerActivity.class).putExtra(EXTRA_PHOTO_COUNT, photoCount);
        // The fragment starts the picker, so the result goes to the fragment's onActivityResult,
        // not the activity's.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
