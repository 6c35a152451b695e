/*
 * Adds nothing to BaseView, so only its result callbacks are used.
 */
package io.networkd.presentation.listeners;

public interface PasswordRecoveryView<E> extends BaseView<E> {

}
