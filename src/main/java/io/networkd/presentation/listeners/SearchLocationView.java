/*
 * Supplies the location query and receives a selected or a newly added location name.
 */
package io.networkd.presentation.listeners;

public interface SearchLocationView {
  String getLocation();

  void onLocationSelected(String name);

  void onLocationAdded(String name);
}
