/*
 * Adds a callback that delivers the people in a likes list.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.Person;

import java.util.List;

public interface LikesListView extends BaseView {
  void onFetchLikesList(List<Person> response);
}
