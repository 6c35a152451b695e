/*
 * Adds nothing to BaseView, so sign-in uses only its result callbacks.
 */
package io.networkd.presentation.listeners;

public interface SignInView<E> extends BaseView<E> {
}
