/*
 * Shows a feed of News rows on top of ScrollBaseAdapter's position-keyed store, with each row's
 * widgets and click wiring held in a NewsViewHolder stored in the view tag. The listener supplies
 * the inflater and image loader and receives every tap, each carrying the row's current position.
 * A recycled row whose news id differs is fully rebound. One that shows the same news only gets
 * its position, counts and time text refreshed.
 */
package io.networkd.presentation.activities.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.News;

import java.util.List;

public class NewsAdapter extends ScrollBaseAdapter<News> {

    private NewsViewHolderListener listener;
    private LayoutInflater inflater;

    public NewsAdapter(NewsViewHolderListener listener, List<News> news) {
        super(news);
        this.listener = listener;
        this.inflater = this.listener.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        News curr = sparseItems.get(position);

        NewsViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_list_item, parent, false);
            holder = new NewsViewHolder(convertView, listener, true);
            // A fresh row is bound at once, unless the item at this position is null.
            if (curr != null) {
                holder.setValues(curr, position);
            }
            convertView.setTag(holder);
        } else {
            if (curr != null) {
                holder = (NewsViewHolder) convertView.getTag();

                // A full rebind covers author, header, body, likes, replies and time; the cheaper
                // paths below are used when only the counts or the activity date changed.
                if (!curr.getId().equals(holder.getId())) {
                    holder.setValues(curr, position);
                } else {
                    // The same news may now sit at another index, so the taps follow its position.
                    holder.updatePosition(position);
                    if (holder.getRepliesCount() != curr.getRepliesCount()) {
                        holder.updateReplies(curr, position);
                        holder.updateTimeAgo(curr.getLastActivity(), curr.getRepliesCount());
                    }

                    if (holder.getLikesCount() != curr.getLikesCount()) {
                        holder.updateLikes(curr, position);
                        holder.updateTimeAgo(curr.getLastActivity(), curr.getRepliesCount());
                    }

                    // Compares epoch milliseconds, so any change in the last activity instant
                    // rewrites the replies-and-time line.
                    if(holder.getLastActivity()!=curr.getLastActivity().getTime()){
                        holder.updateTimeAgo(curr.getLastActivity(), curr.getRepliesCount());
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Implemented by the screen hosting the feed; the holder calls these methods with the position
     * it was last bound to.
     */
    public interface NewsViewHolderListener {
        ImageLoader getImageLoader();

        LayoutInflater getLayoutInflater();

        void onLikeNews(String id, int position);

        void goToReply(int position);

        void goToFullProfile(int position);

        void optionToch(String userId, String id, int position);

        void showNewsLikesList(int position);
    }
}
