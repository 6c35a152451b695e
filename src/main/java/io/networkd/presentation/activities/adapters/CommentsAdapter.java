/*
 * Adapts the comments list to rows handled by CommentViewHolder. The ViewHolderListener supplies
 * the inflater at construction and is passed to each holder, which sends like and option events to
 * it and takes the context for its image loader from it. getView does a full rebind of a recycled
 * row when the comment id differs, or when the holder's like count no longer matches the
 * comment's.
 */
package io.networkd.presentation.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.Comment;

import java.util.List;

public class CommentsAdapter extends ScrollBaseAdapter<Comment> {

    private LayoutInflater inflater;
    private ViewHolderListener listener;

    public CommentsAdapter(ViewHolderListener listener, List<Comment> comments) {
        super(comments);
        this.listener = listener;
        inflater = listener.getLayoutInflater();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Comment item = sparseItems.get(i);
        CommentViewHolder viewHolder;

        if (view == null) {

            view = inflater.inflate(R.layout.comment_list_item, viewGroup, false);
            viewHolder = new CommentViewHolder(view,listener);

            viewHolder.setValues(item,i);
            view.setTag(viewHolder);

        } else {

            viewHolder = (CommentViewHolder) view.getTag();

            // A different comment id means the row was recycled for another comment, so all of its
            // fields are rebound.
            if(!viewHolder.getId().equals(item.getId()))
            {
                viewHolder.setValues(item,i);
            } else {
                // For the same comment, a differing count triggers setValues, which resets the
                // holder from the comment. For example, a holder that counted a tap up to 4 while
                // the comment still holds 3 shows 3 again.
                if (viewHolder.getLikesCount() != item.getLikes())
                    viewHolder.setValues(item,i);
            }
        }

        return view;
    }

    /**
     * Callbacks the adapter and its holders need from their host: the inflater, a context and an
     * image loader, plus the option and like events with the row position.
     */
    public interface ViewHolderListener {
        LayoutInflater getLayoutInflater();
        ImageLoader getImageLoader();
        void optionToch(String id,int position);
        void onLikeComment(int position);
        Context getApplicationContext();
    }
}
