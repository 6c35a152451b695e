/*
 * Binds one comment row and handles its like toggling and its options button. CommentsAdapter
 * calls setValues with a comment and its row position. The click handlers are created once in the
 * constructor and read the id, position and likesCount fields, so they act on whichever comment
 * was bound last. Both like paths, a tap on the text container and the spark button's own event,
 * report the position to the listener and adjust the local count and its visibility. getLikesCount
 * returns that local count to the adapter for its rebind check.
 */
package io.networkd.presentation.activities.adapters;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import io.networkd.R;
import io.networkd.domain.models.Comment;
import io.networkd.presentation.utils.DateUtils;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.widget.ExpandableTextView;

class CommentViewHolder {

    /**
     * Id of the bound comment; the options handler passes it to optionToch.
     */
    public String id;

    private ImageView avatar;
    private TextView userFullname;
    private ExpandableTextView body;
    private TextView likeCount;
    private SparkButton like;
    private boolean liked;
    private TextView commentTimeAgo;

    /**
     * Path last given to the image loader; loadImage skips the call when the new path equals it.
     * It starts empty, so a first bind with no avatar path makes no loader call.
     */
    private String avatarUrl;

    private ImageLoader imageLoader;
    private CommentsAdapter.ViewHolderListener listener;
    /**
     * Local like count: reset from the comment by setValues, then moved by one on each like tap.
     */
    private int likesCount;
    /**
     * Row index last bound, sent to the listener with every like and options event.
     */
    private int position;

    public String getId()
    {
        return id;
    }

    int getLikesCount()
    {
        return likesCount;
    }

    CommentViewHolder(View view, CommentsAdapter.ViewHolderListener activity) {

        listener = activity;


        avatarUrl = "";
        avatar = (ImageView) view.findViewById(R.id.comment_profile_image);
        userFullname = (TextView) view.findViewById(R.id.comment_user_fullname);

        body = (ExpandableTextView) view.findViewById(R.id.comment_message);
        // The loader comes from the listener's application context, so the listener must already
        // be set above this line.
        imageLoader = ImageUtils.getImageLoader(listener.getApplicationContext());
        likeCount = (TextView)view.findViewById(R.id.comment_like_count);
        like = (SparkButton)view.findViewById(R.id.comment_like_button);
        commentTimeAgo = (TextView)view.findViewById(R.id.comment_time_ago);
        ImageButton commentOptions = (ImageButton) view.findViewById(R.id.comments_item_options);

        RelativeLayout likeTextContainer = (RelativeLayout)view.findViewById(R.id.comment_like_text_container);

        // A tap on the text area toggles the button by hand, whereas the spark button's own taps
        // arrive through the event listener below.
        likeTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onLikeComment(position);

                // The state is read before it is flipped. A checked button means this tap unlikes,
                // so 3 likes become 2 and the button is unchecked; an unchecked button means 3
                // become 4 and it is checked.
                boolean buttonState = like.isChecked();

                if (buttonState)
                {
                    likesCount--;
                    like.setChecked(false);
                } else {
                    likesCount++;
                    like.setChecked(true);
                }

                like.playAnimation();

                Log.d("aapdl","SparkC1 " + likesCount + " " + String.valueOf(buttonState));

                likeCount.setText(String.valueOf(likesCount));

                setVisibilityForLikeCounter(likesCount);
            }
        });

        // Here buttonState is the button's new state, so true counts as a like and adds one, and
        // false takes one away.
        like.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {

                listener.onLikeComment(position);

                if(buttonState)
                    likesCount++;
                else
                    likesCount--;

                Log.d("aapdl","SparkB1 " + likesCount + " " + String.valueOf(buttonState));

                likeCount.setText(String.valueOf(likesCount));

                setVisibilityForLikeCounter(likesCount);
            }
        });

        // The holder's current id and position are passed, so a recycled row reports the comment
        // it now shows.
        commentOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.optionToch(id,position);
            }
        });
    }

    /**
     * Overwrites the id, the local like count and the position, so later taps start from the
     * comment's stored like count.
     */
    void setValues(Comment item,int position) {

        id = item.getId();
        likesCount = item.getLikes();
        this.position = position;

        // With a null author, the avatar and name from the row's previous comment stay in place.
        if (item.getAuthor() != null) {

            if (item.getAuthor().getAvatar() != null) {
                loadImage(item.getAuthor().getAvatar().getPath());
            } else {
                loadImage("");
            }

            userFullname.setText(item.getAuthor().getDisplayName());
        }

        body.setOriginalText(item.getMessage());
        String likeCountText = String.valueOf(item.getLikes());
        likeCount.setText(likeCountText);
        setVisibilityForLikeCounter(item.getLikes());
        // Both the checked and the selected state follow whether the user likes the comment, and
        // liked records the same value.
        like.setChecked(item.doesUserLikeComment());
        like.setSelected(item.doesUserLikeComment());
        liked = item.doesUserLikeComment();

        // A leading space is prepended to the time-ago text before it is shown.
        String timeAgo = " " + DateUtils.getTimeAgo(item.getCreationDate());
        commentTimeAgo.setText(timeAgo);
    }


    /**
     * Any count of zero or below hides the counter; INVISIBLE keeps its space in the layout, so
     * the row does not shift.
     */
    private void setVisibilityForLikeCounter(int count) {
        if (count > 0) {
            likeCount.setVisibility(View.VISIBLE);
        } else {
            likeCount.setVisibility(View.INVISIBLE);
        }
    }

    private void loadImage(String path) {

        // An equal path skips reloading, for example when the row is rebound to another comment by
        // the same author.
        if (!path.equals(avatarUrl)) {
            avatarUrl = path;
            imageLoader.displayImage(path, avatar,
                    ImageUtils.getDefaultOptions(), ImageUtils.getImageLoadingListenerForNews(avatar));
        }
    }
}
