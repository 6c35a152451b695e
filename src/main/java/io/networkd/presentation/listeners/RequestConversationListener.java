/*
 * Receives conversation requests, with or without a user id, invalid messages and a profile to
 * open, and supplies its Activity.
 */
package io.networkd.presentation.listeners;

import android.app.Activity;

import io.networkd.domain.models.Person;

public interface RequestConversationListener {

  void onInvalidRequestMessage();

  void onRequestConversation(String userId, String message);

  void onRequestConversation(String message);

  void toFullProfile(Person person);

  Activity getActivity();
}
