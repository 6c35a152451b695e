/*
 * Base for the presenters: it receives interactor results through the Callback and
 * SnackbarCallback interfaces and forwards them to a view held only by weak reference, so a view
 * that has been garbage-collected receives nothing. At construction, a view that is also a
 * SnackbarView is registered with the shared SnackBarSingleton, and its container layout is later
 * handed back on request for showing snackbars.
 */
package io.networkd.presentation.presenters;

import android.view.View;

import io.networkd.data.storage.remote.Models;
import io.networkd.domain.interactors.BaseInteractor;
import io.networkd.domain.singletons.SnackBarSingleton;
import io.networkd.presentation.listeners.BaseView;
import io.networkd.presentation.listeners.SnackbarView;

import java.lang.ref.WeakReference;
import java.util.List;

public class BasePresenter<E> implements BaseInteractor.Callback<E>, BaseInteractor.SnackbarCallback{

    /**
     * Weak so the presenter does not keep the view alive; every callback checks isViewValid before
     * forwarding.
     */
    private WeakReference<BaseView<E>> view;
    private WeakReference<SnackbarView> snackbarView;

    public BasePresenter(BaseView<E> view) {
        this.view = new WeakReference<>(view);
        // Views that are not a SnackbarView get no snackbar reference, so getContainerLayout
        // returns null for them.
        if(view instanceof SnackbarView) {
            snackbarView = new WeakReference<>((SnackbarView) view);
            SnackbarView.Type type = snackbarView.get().getType();
            // Register the view with the shared snackbar holder according to its kind
            switch (type){
                // ACTIVITY and FRAGMENT fill separate slots in the singleton; a type matching
                // neither case leaves the singleton unchanged.
                case ACTIVITY:
                    SnackBarSingleton.getInstance().setView((SnackbarView) view);
                    break;
                case FRAGMENT:
                    SnackBarSingleton.getInstance().setFragmentView((SnackbarView) view);
                    break;
            }
        }
    }

    @Override
    public void onSuccess(E data) {
        if (isViewValid()) {
            getView().onSuccess(data);
        }
    }

    @Override
    public void onError(String error) {
        if (isViewValid()) {
            getView().onError(error);
        }
    }

    @Override
    public void onError(List<Models.Error> errors) {
        // The list form maps to the view's onErrors, not to its single-string onError.
        if (isViewValid()) {
            getView().onErrors(errors);
        }
    }

    /**
     * True only when the field is set and its referent has not yet been cleared by the garbage
     * collector.
     */
    private boolean isViewValid() {
        return view != null && view.get() != null;
    }

    private BaseView<E> getView() {
        return view.get();
    }

    @Override
    public View getContainerLayout() {
        // Returns null when no SnackbarView was given or when it has been collected.
        return snackbarView != null && snackbarView.get() != null?snackbarView.get().getContainerLayout():null;
    }
}
