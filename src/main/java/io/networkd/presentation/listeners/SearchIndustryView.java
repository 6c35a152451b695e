/*
 * Supplies the industry query and receives a selected or a newly added industry.
 */
package io.networkd.presentation.listeners;

public interface SearchIndustryView {
  String getIndustry();

  void onIndustrySelected(String industry);

  void onIndustryAdded(String industry);
}
