/*
 * Supplies the degree query and receives a selected or a newly added degree.
 */
package io.networkd.presentation.listeners;

public interface SearchDegreeView {
  String getDegree();

  void onDegreeSelected(String degree);

  void onDegreeAdded(String degree);
}
