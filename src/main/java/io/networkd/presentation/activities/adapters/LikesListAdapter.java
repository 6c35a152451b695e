/*
 * Lists the people who liked something, one row per Person, showing an avatar, a display name and
 * a position-and-company text. The constructor copies the given list into a SparseArray keyed by
 * position 0..n-1, and addAll appends at the keys that follow, so getCount, getItem and getView
 * all index that array directly. getView reuses rows through a view holder kept in the view tag.
 * The holder remembers the id of the person it shows, so a recycled row is rebound only when a
 * different person lands in it.
 */
package io.networkd.presentation.activities.adapters;

import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.Person;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.widget.ExpandableTextView;

import java.util.List;

public class LikesListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Keys stay contiguous from 0, which getItem and getView rely on: a list of three people fills
     * keys 0, 1 and 2.
     */
    private SparseArray<Person> likes;

    public LikesListAdapter(List<Person> likes, ImageLoader imageLoader, LayoutInflater inflater) {
        this.inflater = inflater;
        this.imageLoader = imageLoader;
        this.likes = new SparseArray<>();
        for (int i = 0; i < likes.size(); i++) {
            this.likes.put(i, likes.get(i));
        }
    }

    /**
     * Empties only the adapter's own copy, not the caller's list; the next addAll starts again at
     * key 0.
     */
    public void clear(){
        likes.clear();
    }

    @Override
    public int getCount() {
        return likes.size();
    }

    @Override
    public Person getItem(int position) {
        return likes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it does not follow a person who moves to another
        // index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Person like = likes.get(position);

        LikesListViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.like_owner_list_item, parent, false);
            holder = new LikesListViewHolder(convertView);
            holder.setValues(like);
            Log.d("aapdl", "PFNF -> " + like.getFirstName() + " <-");
            convertView.setTag(holder);
        } else {
            Log.d("aapdl", "PFNT -> " + like.getFirstName() + " <-");
            holder = (LikesListViewHolder) convertView.getTag();
            // Binding is skipped when the recycled row already shows this person, so the same
            // avatar is not requested again.
            if (!holder.getId().equals(like.getId())) {
                holder.setValues(like);
            }
        }

        return convertView;
    }

    public void addAll(List<Person> likesNew) {
        int size = this.likes.size();
        for (Person like : likesNew) {
            // Every new person is appended as given: with 5 people held and 2 new ones, they go to
            // keys 5 and 6.
            this.likes.put(size++, like);
        }
    }

    /**
     * An inner class so it can reach the adapter's image loader; one instance lives in each row's
     * tag.
     */
    private class LikesListViewHolder {

        private ImageView likeOwnerAvatar;
        private TextView likeOwnerName;
        private ExpandableTextView likeOwnerPosition;

        public String id;

        LikesListViewHolder(View root) {
            likeOwnerAvatar = (ImageView) root.findViewById(R.id.user_avatar);
            likeOwnerName = (TextView) root.findViewById(R.id.adapter_like_owner_name);
            likeOwnerPosition = (ExpandableTextView) root.findViewById(R.id.adapter_like_owner_position_and_company);
        }

        void setValues(Person like) {
            Log.d("aapdl", "PFN -> " + like.getDisplayName() + " <-");

            id = like.getId();

            if (like.getAvatar() != null) {
                imageLoader.displayImage(
                        like.getAvatar().getPath(),
                        likeOwnerAvatar,
                        ImageUtils.getDefaultOptions(),
                        ImageUtils.getImageLoadingListenerForNews(likeOwnerAvatar));
            } else {
                imageLoader.displayImage(
                        "",
                        likeOwnerAvatar,
                        ImageUtils.getDefaultOptions(),
                        ImageUtils.getImageLoadingListenerForNews(likeOwnerAvatar));
            }

            likeOwnerName.setText(like.getDisplayName());
            likeOwnerPosition.setOriginalText(like.getPositionAndCompany());
        }

        public String getId() {
            return id;
        }
    }
}
