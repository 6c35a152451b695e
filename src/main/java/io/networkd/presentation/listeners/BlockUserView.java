package io.networkd.presentation.listeners;

/**
 * Reports that a user was blocked, with the server's message.
 */
public interface BlockUserView<E> extends BaseView<E> {
  void onBlock(String message);
}
