/*
 * Lists connections as rows through ConnectionViewHolder, binding each connection's Person. The
 * RequestConversationListener supplies the activity used for the inflater and the image loader,
 * and it is passed to each holder to receive taps. A recycled row is rebound only when its stored
 * person hash differs from the current connection's.
 */
package io.networkd.presentation.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.Connection;
import io.networkd.presentation.listeners.RequestConversationListener;
import io.networkd.presentation.utils.ImageUtils;

import java.util.List;

public class ConnectionAdapter extends ScrollBaseAdapter<Connection> {

    private RequestConversationListener listener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Holds the same list reference that is passed to the base class.
     */
    private List<Connection> connectionList;

    public ConnectionAdapter(RequestConversationListener listener,List<Connection> connections) {
        super(connections);
        this.listener = listener;
        // The listener must already have an activity here, because both the inflater and the
        // loader are taken from it.
        inflater = (LayoutInflater) listener.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageUtils.getImageLoader(listener.getActivity());
        connectionList = connections;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Connection item = sparseItems.get(i);
        ConnectionViewHolder viewHolder;

        if (view == null) {

            view = inflater.inflate(R.layout.connection_list_item, viewGroup, false);
            viewHolder = new ConnectionViewHolder(view,listener);

            // The shared inflater is passed on so setValues can inflate the interest items into
            // this row.
            viewHolder.setValues(item.getPerson(),imageLoader,inflater);
            view.setTag(viewHolder);

        } else {

            viewHolder = (ConnectionViewHolder) view.getTag();

            // Matching hashes mean the row already shows this person, so the avatar load and the
            // interest rebuild are skipped.
            if(!viewHolder.getHash().equals(item.getPerson().getHash()))
            {
                viewHolder.setValues(item.getPerson(),imageLoader,inflater);
            }
        }

        return view;
    }
}
