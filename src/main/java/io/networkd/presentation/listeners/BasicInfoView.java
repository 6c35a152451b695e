/*
 * A fragment view that can check its entered info and save it.
 */
package io.networkd.presentation.listeners;

public interface BasicInfoView extends BaseFragmentView {
  void saveInfo();

  boolean isValidInfo();
}
