/*
 * Shows blocked users as list rows, each with an avatar, a display name and a position-and-company
 * line. getView reads the person for a position from the inherited sparseItems. On first use it
 * inflates a row and attaches a holder through the view tag. On a recycled row it rebinds only
 * when the holder's stored hash differs from the person's hash, so unchanged rows skip reloading
 * the avatar and resetting their text.
 */
package io.networkd.presentation.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.Person;
import io.networkd.domain.models.PersonBasicInfo;
import io.networkd.presentation.utils.ImageUtils;

import java.util.List;

public class BlockUserAdapter extends ScrollBaseAdapter<PersonBasicInfo> {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public BlockUserAdapter(Context context,List<PersonBasicInfo> blockedUsers)
    {
        super(blockedUsers);

        // The inflater and the image loader are looked up once here and shared by every row this
        // adapter builds.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageUtils.getImageLoader(context);

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // This assignment compiles only because PersonBasicInfo is assignable to Person; the
        // holder reads nothing beyond Person's getters.
        Person item = sparseItems.get(i);

        BlockUserViewHolder viewHolder;

        if (view == null) {

            view = inflater.inflate(R.layout.block_user_list_item, viewGroup, false);
            viewHolder = new BlockUserViewHolder(view);
            viewHolder.setValues(item, imageLoader);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BlockUserViewHolder) view.getTag();

            // Equal hashes mean the recycled row already shows this person, for example when
            // scrolling back to it, so nothing is redone.
            if (!viewHolder.getHash().equals(item.getHash())) {
                viewHolder.setValues(item, imageLoader);
            }
        }

        return view;
    }

    private class BlockUserViewHolder {
        private ImageView avatar;
        private TextView profileName;
        private TextView profilePosition;
        /**
         * Hash of the person last bound to this row, written by setValues and compared by getView.
         */
        private String hash;

        String getHash() {
            return this.hash;
        }

        BlockUserViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            profileName = (TextView) view.findViewById(R.id.block_user_name);
            profilePosition = (TextView) view.findViewById(R.id.block_user_position_and_company);
        }

        public void setValues(Person profile,ImageLoader imageLoader) {

            hash = profile.getHash();
            // When there is no avatar the loader is still called, with an empty path, rather than
            // skipped, so the ImageView is handed to the loader again for the new person.
            if (profile.getAvatar() != null) {
                imageLoader.displayImage(profile.getAvatar().getPath(), avatar,
                        ImageUtils.getDefaultOptions(), ImageUtils.getImageLoadingListenerForNews(avatar));
            } else {
                imageLoader.displayImage("", avatar,
                        ImageUtils.getDefaultOptions(), ImageUtils.getImageLoadingListenerForNews(avatar));
            }

            profileName.setText(profile.getDisplayName());
            profilePosition.setText(profile.getPositionAndCompany());
        }
    }
}
