package io.networkd.presentation.listeners;

import io.networkd.domain.models.Connection;

import java.util.List;

/**
 * currentLoad is the token the page was requested with, echoed back so a page of an older
 * request can be told apart.
 */
public interface ConnectionView<E> extends BaseView<E> {

  void onFetchConnections(E usersList, int currentLoad);

  void reset();

  void onSynchronizationSuccess(String message);

  void onSearchedConnections(List<Connection> connections, int currentLoad);

  void resetSearch();
}
