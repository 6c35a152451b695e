package io.networkd.presentation.listeners;

/**
 * Reports that the user with the given id was blocked.
 */
public interface BlockUserView<E> extends BaseView<E> {
  void onBlock(String userId);
}
