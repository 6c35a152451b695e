/*
 * Supplies a container view and the host kind, activity or fragment, and opens a person's profile.
 */
package io.networkd.presentation.listeners;

import android.view.View;

import io.networkd.domain.models.Person;

public interface SnackbarView {
  Type getType();

  View getContainerLayout();

  void goToProfile(Person person);

  enum Type {
    ACTIVITY, FRAGMENT
  }
}
