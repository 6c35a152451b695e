/*
 * UI operations a fragment offers on top of BaseView: toasts, navigation with a cleared stack,
 * connectivity checks and progress-dialog control.
 */
package io.networkd.presentation.fragments;

import android.app.ProgressDialog;

import io.networkd.presentation.listeners.BaseView;

interface BaseFragmentInterface<E> extends BaseView<E> {

    void showCenteredToast(String msg);

    void newClearIntent(Class cls);

    boolean isOnline();

    ProgressDialog getProgressDialog();

    void showProgressDialog();

    void dismissProgressDialog();
}
