package io.networkd.presentation.listeners;

/**
 * Supplies the query text and receives the chosen company and its logo.
 */
public interface SearchCompanyView {
  String getCompanyName();

  void onCompanySelected(String company, String logo);
}
