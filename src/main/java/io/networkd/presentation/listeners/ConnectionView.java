package io.networkd.presentation.listeners;

import io.networkd.domain.models.Connection;

import java.util.List;

/**
 * totalUsers and totalResults carry the server totals, which can exceed the size of the page
 * given.
 */
public interface ConnectionView<E> extends BaseView<E> {

  void onFetchConnections(E usersList, int totalUsers);

  void reset();

  void onSynchronizationSuccess(String message);

  void onSearchedConnections(List<Connection> connections, int totalResults);

  void resetSearch();
}
