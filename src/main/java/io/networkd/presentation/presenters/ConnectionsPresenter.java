/*
 * Generic presenter that forwards connection results to a ConnectionView: a full fetch typed as E,
 * or a search returning a Connection list, each with currentLoad passed on unchanged.
 */
package io.networkd.presentation.presenters;

import io.networkd.domain.interactors.ConnectionsInteractor;
import io.networkd.domain.models.Connection;
import io.networkd.presentation.listeners.ConnectionView;

import java.util.List;

public class ConnectionsPresenter<E> extends BasePresenter<E> implements ConnectionsInteractor.Callback<E>{

    private ConnectionView<E> view;

    public ConnectionsPresenter(ConnectionView<E> view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onFetchConnections(E connections, int currentLoad) {
        view.onFetchConnections(connections, currentLoad);
    }

    @Override
    public void onSuccessAtlasOperation(int type, String message) {
        // Passes on only the message and drops the type argument, so every operation type produces
        // the same view call.
        view.onSynchronizationSuccess(message);
    }

    @Override
    public void onSearchedConnections(List<Connection> connections, int currentLoad) {
        view.onSearchedConnections(connections, currentLoad);
    }
}
