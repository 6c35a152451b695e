/*
 * Callbacks that deliver a result of type E, a single error message, or a list of errors.
 */
package io.networkd.presentation.listeners;

import io.networkd.data.storage.remote.Models;

import java.util.List;

public interface BaseView<E> {
  void onSuccess(E response);

  void onError(String error);

  void onErrors(List<Models.Error> errors);
}
