/*
 * Receives an Interest picked from the results, or the text of a new one to add.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.Interest;

public interface SearchInterestView {
  void onInterestSelected(Interest interest);

  void onAddInterest(String interest);
}
