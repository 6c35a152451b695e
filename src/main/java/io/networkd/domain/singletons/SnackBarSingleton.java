/*
 * Shows a tappable top snackbar for an incoming notification after the sender's Person has been
 * fetched. showNotification puts the message and the chosen target view into the one shared
 * fetchPersonView and starts a FetchPersonInteractor. The result comes back through onFetchPerson,
 * which builds the snackbar on that view and opens the sender's profile on tap. The fragment view
 * is preferred when it has a container layout, otherwise the activity view is used. If neither can
 * host the snackbar, a Toast shows the message.
 */
package io.networkd.domain.singletons;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidadvance.topsnackbar.TSnackbar;

import io.networkd.R;
import io.networkd.domain.interactors.FetchPersonInteractor;
import io.networkd.domain.models.Person;
import io.networkd.presentation.MainApplication;
import io.networkd.presentation.listeners.SnackbarView;
import io.networkd.presentation.presenters.FetchPersonPresenter;
import io.networkd.presentation.utils.Constants;

import java.util.List;

public class SnackBarSingleton {

    /**
     * This is a singleton class.
     * Holding SnackbarView for sharing between activities and fragments
     */
    private static SnackBarSingleton instance;

    private SnackbarView view;
    /**
     * Takes precedence over view whenever its container layout is non-null, so passing null here
     * makes notifications fall back to the activity view.
     */
    private SnackbarView fragmentView;

    /**
     * Default private constructor
     */
    private SnackBarSingleton() {

    }

    /**
     * Get static unique instance of SnackBarSingleton
     * @return: SnackBarSingleton instance
     */
    public static SnackBarSingleton getInstance() {
        // The instance is created lazily on the first call and the same one is returned
        // afterwards.
        if (instance == null) {
            instance = new SnackBarSingleton();
        }
        return instance;
    }

    /**
     * Set main container view
     */
    public void setView(SnackbarView view) {
        this.view = view;
    }

    /**
     * Set fragment view
     * @param view
     */
    public void setFragmentView(SnackbarView view) {
        this.fragmentView = view;
    }

    /**
     * Adds two setters to the listener type so the single shared listener can carry the message
     * and the target view through to onFetchPerson.
     */
    private interface FetchPersonView extends io.networkd.presentation.listeners.FetchPersonView {
        void setSnackbarView(SnackbarView snackbarView);
        void setMessage(String message);
    }

    public void showNotification(String message, String otherUserId) {
        if (view != null) {
            // Both values live in the one shared listener, so each call replaces the message and
            // target used by any fetch still in flight.
            fetchPersonView.setMessage(message);
            // A new interactor is built per notification, and its presenter reports back to the
            // same shared fetchPersonView.
            FetchPersonInteractor fetchPersonInteractor = new FetchPersonInteractor(new FetchPersonPresenter(fetchPersonView));
            /** fetch fragment **/
            if (fragmentView != null && fragmentView.getContainerLayout() != null) {
                fetchPersonView.setSnackbarView(fragmentView);
                fetchPersonInteractor.fetchPerson(otherUserId);
            }
            /** fetch container activity **/
            else {
                if (view.getContainerLayout() != null) {
                    fetchPersonView.setSnackbarView(view);
                    fetchPersonInteractor.fetchPerson(otherUserId);
                }
                else {
                    Toast.makeText(MainApplication.getContext(), "NULL "+message, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            Toast.makeText(MainApplication.getContext(), "NULL "+message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onSuccess, onError and onErrors do nothing, so a failed person fetch shows no snackbar and
     * no Toast.
     */
    private FetchPersonView fetchPersonView = new FetchPersonView() {
        private SnackbarView snackbarView;
        private String message;

        @Override
        public void setSnackbarView(SnackbarView snackbarView) {
            this.snackbarView = snackbarView;
        }

        @Override
        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public void onSuccess(Object responses) {

        }

        @Override
        public void onError(String message) {

        }

        @Override
        public void onErrors(List errors) {

        }

        @Override
        public void onFetchPerson(final Person person) {
            // A tap on the snackbar opens the person's profile.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("aapdl", "CLIK");
                    // The person is stored in PersonSingleton before goToProfile runs, so the
                    // profile screen can read it from there.
                    PersonSingleton.getInstance().setPerson(person);
                    snackbarView.goToProfile(person);
                }
            };
            showSnackBar(message, snackbarView, onClickListener);
        }
    };

    private void showSnackBar(String message, SnackbarView targetView, View.OnClickListener onClickListener) {
        // The snackbar is anchored to the target's container layout and lasts LENGTH_LONG. Its
        // background is set to Constants.COLOR and its text to white. The whole snackbar view, not
        // just the text, takes the click listener.
        TSnackbar snackbar = TSnackbar.make(targetView.getContainerLayout(), message, TSnackbar.LENGTH_LONG);
        final View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Constants.COLOR);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setOnClickListener(onClickListener);
        snackbar.show();

    }
}
