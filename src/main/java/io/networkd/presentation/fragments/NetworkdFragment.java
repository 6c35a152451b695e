/*
 * Inflates one of four fixed layouts, picked by the Type stored in the fragment's arguments.
 * newInstance and setType write that Type into a fresh arguments Bundle. onCreateView reads it
 * back to choose the layout.
 */
package io.networkd.presentation.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import io.networkd.R;

public class NetworkdFragment extends Fragment {

    private static final String TYPE = "type";

    /**
     * Replaces any existing arguments with a new Bundle, so it must run before the fragment is
     * added, while arguments can still be set.
     */
    public void setType(Type type) {
        Bundle args = new Bundle();
        args.putSerializable(TYPE, type);
        setArguments(args);
    }

    /**
     * The type lives in the arguments, so a fragment recreated by the system gets it back.
     */
    public static NetworkdFragment newInstance(Type type) {
        NetworkdFragment fragment = new NetworkdFragment();
        fragment.setType(type);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is null if neither setType nor newInstance ran, and the following line
        // then throws.
        Type type = (Type) getArguments().getSerializable(TYPE);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(type.getLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Each constant carries the layout resource that onCreateView inflates for it.
     */
    public enum Type {
        NETWORKD_LIKE_A_BOSS(R.layout.fragment_networkd_like_a_boss),
        FIND_PEOPLE(R.layout.fragment_find_people),
        START_CHAT(R.layout.fragment_start_chat),
        LETS_GET_STARTED(R.layout.fragment_lets_get_started);

        private int layout;

        Type(int layout) {
            this.layout = layout;
        }

        public int getLayout() {
            return layout;
        }
    }

}
