/*
 * Base class for tab screens. It forwards nearly every TabFragmentView call to the hosting
 * activity, which onAttach takes from the context. Subclasses supply initializeView and may pass
 * their root view to onInflatedView, so that initialization runs once after the next layout pass.
 * onSuccess and onSelected are empty hooks that subclasses can override.
 */
package io.networkd.presentation.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.os.ResultReceiver;
import android.view.View;
import android.view.ViewTreeObserver;

import io.networkd.data.storage.remote.Models;
import io.networkd.presentation.listeners.TabFragmentView;

import java.util.List;

public abstract class TabFragment<E> extends Fragment implements TabFragmentView<E> {

    /**
     * Set in onAttach. Every delegating method needs the fragment to be attached first, or this
     * field is still null.
     */
    protected TabFragmentView<E> tabActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement TabFragmentView, or this cast throws ClassCastException
        // at attach time. The generic type argument is not checked.
        tabActivity = (TabFragmentView<E>) context;
    }

    @Override
    public ResultReceiver getConversationsResultReceiver() {
        return tabActivity.getConversationsResultReceiver();
    }

    @Override
    public void showCenteredToast(String msg) {
        tabActivity.showCenteredToast(msg);
    }

    @Override
    public void newClearIntent(Class cls) {
        tabActivity.newClearIntent(cls);
    }

    @Override
    public void onSuccess(E response) {
        // override
    }

    @Override
    public void onError(String error) {
        tabActivity.onError(error);
    }

    @Override
    public void onErrors(List<Models.Error> errors) {
        tabActivity.onErrors(errors);
    }

    @Override
    public boolean isOnline() {
        return tabActivity.isOnline();
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return tabActivity.getProgressDialog();
    }

    @Override
    public void showProgressDialog() {
        tabActivity.showProgressDialog();
    }

    @Override
    public void dismissProgressDialog() {
        tabActivity.dismissProgressDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E getData() {
        // Shared data lives in the activity, so tabs on the same activity read and write one
        // value.
        return tabActivity.getData();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setData(E data) {
        tabActivity.setData(data);
    }

    /**
     * Initializes the fragments View once the given view has been laid out.
     */
    public void onInflatedView(final View view) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so initializeView runs once for each
                // onInflatedView call, after sizes are known. The observer is fetched again
                // because one obtained earlier may no longer be alive.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //init fragment
                initializeView();
            }
        });
    }

    /**
     * Initializes the fragments main Layout.
     */
    public abstract void initializeView();

    /**
     * Empty hook; subclasses override it to react when their tab is chosen.
     */
    public void onSelected(){
        // override
    }

}
