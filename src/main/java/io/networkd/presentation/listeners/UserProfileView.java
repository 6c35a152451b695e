/*
 * Profile callbacks: an image path, an avatar removal message, editing a work experience or study
 * by position, and sign out.
 */
package io.networkd.presentation.listeners;

public interface UserProfileView<E> extends BaseView<E> {
  void onUploadImage(String imagePath);

  void onRemoveAvatar(String message);

  void onEditWorkExperience(int experiencePosition);

  void onEditStudy(int studyPosition);

  void signOut();
}
