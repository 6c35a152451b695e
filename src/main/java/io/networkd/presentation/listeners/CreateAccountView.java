/*
 * Adds to the base results a received profile or a profile failure.
 */
package io.networkd.presentation.listeners;

import io.networkd.data.storage.remote.models.Profile;

public interface CreateAccountView<E> extends BaseView<E> {
   void onProfile(Profile response);

    void onProfileError();
}
