/*
 * Adds to the result callbacks a connectivity query, progress dialog control, a centered toast and
 * a new intent for a class.
 */
package io.networkd.presentation.listeners;

import android.app.ProgressDialog;

public interface BaseFragmentView<E> extends BaseView<E> {
  boolean isOnline();

  void newClearIntent(Class aClass);

  void showProgressDialog();

  void showCenteredToast(String message);

  ProgressDialog getProgressDialog();

  void dismissProgressDialog();
}
