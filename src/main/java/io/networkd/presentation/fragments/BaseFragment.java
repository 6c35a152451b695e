/*
 * Base fragment that passes toasts, navigation, error reporting, connectivity checks and
 * progress-dialog calls on to its host activity. The host is captured in onAttach, so these
 * methods work only after attachment. onSuccess does nothing here and is left for subclasses to
 * override.
 */
package io.networkd.presentation.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import io.networkd.data.storage.remote.Models;
import io.networkd.presentation.listeners.BaseFragmentView;

import java.util.List;

public class BaseFragment<E> extends Fragment implements BaseFragmentInterface<E> {
    protected BaseFragmentView activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement BaseFragmentView, or this cast throws ClassCastException.
        activity = (BaseFragmentView) context;
    }

    public void showCenteredToast(String msg) {
        activity.showCenteredToast(msg);
    }

    public void newClearIntent(Class cls) {
        activity.newClearIntent(cls);
    }

    /**
     * Empty by default, so a fragment that ignores responses needs no override.
     */
    public void onSuccess(E response) {
    }

    @Override
    public void onError(String error) {
        activity.onError(error);
    }

    @Override
    public void onErrors(List<Models.Error> errors) {
        activity.onErrors(errors);
    }

    @Override
    public boolean isOnline() {
        return activity.isOnline();
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return activity.getProgressDialog();
    }

    @Override
    public void showProgressDialog() {
        activity.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        activity.dismissProgressDialog();
    }
}
