/*
 * Adds a callback that delivers a single fetched Person.
 */
package io.networkd.presentation.listeners;

import io.networkd.domain.models.Person;

public interface FetchPersonView<E> extends BaseView<E> {
  void onFetchPerson(Person person);
}
