/*
 * Holds a BasicInfoView and sets the next button's color and enabled state.
 */
package io.networkd.presentation.listeners;

public interface IntroView extends BaseFragmentView {
  void setBasicInfoView(BasicInfoView basicInfoView);

  void updateNextButtonState(int color, boolean enabled);

  void savedInfo();

  void onNext();
}
