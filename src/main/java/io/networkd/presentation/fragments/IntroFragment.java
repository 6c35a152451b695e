/*
 * Shows a title, an image and a description chosen by an integer type. newInstance stores
 * TYPE_NAME or TYPE_AVATAR in the arguments bundle, onCreate reads it back into mType,
 * onCreateView binds the three views, and onResume fills them. Keeping the type in the arguments
 * lets it survive when the system recreates the fragment.
 */
package io.networkd.presentation.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.networkd.R;

public class IntroFragment extends Fragment {

    public static final String FRAGMENT_TYPE = "intro_fragment.type";
    public static final int TYPE_NAME = 0;
    public static final int TYPE_AVATAR = 1;
    @BindView(R.id.intro_title) TextView title;
    @BindView(R.id.activity_your_profile_photo) ImageView image;
    @BindView(R.id.intro_description) TextView description;

    /**
     * Stays 0, which is TYPE_NAME, if no arguments were set.
     */
    private int mType;

    public static IntroFragment newInstance(int type) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt(FRAGMENT_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which also selects TYPE_NAME.
            mType = getArguments().getInt(FRAGMENT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, after the views are bound. Any other type leaves the views as the
        // layout has them.
        switch (mType) {
            case TYPE_NAME:
                // The two cases differ only in the digit put before the title text; the image and
                // description are the same.
                title.setText("1" + getActivity().getText(R.string.image_description));
                image.setImageResource(R.mipmap.ic_send_blue);
                description.setText(getActivity().getText(R.string.image_description));
                break;
            case TYPE_AVATAR:
                title.setText("2" + getActivity().getText(R.string.image_description));
                image.setImageResource(R.mipmap.ic_send_blue);
                description.setText(getActivity().getText(R.string.image_description));
                break;
        }
    }
}
