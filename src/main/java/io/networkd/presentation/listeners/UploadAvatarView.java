/*
 * Adds onUploadImage, which takes an image path, to the fragment view callbacks.
 */
package io.networkd.presentation.listeners;

public interface UploadAvatarView extends BaseFragmentView {

  void onUploadImage(String imagePath);
}
