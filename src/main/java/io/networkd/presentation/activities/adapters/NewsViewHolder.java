/*
 * Binds one News item to a feed row and turns taps on that row into listener calls. It keeps a
 * copy of the bound item's id, author id, like and reply counts, and position. setValues,
 * updateLikes and updateReplies refresh all of these through updateData, while updatePosition
 * changes only the index. The click handlers read these fields when tapped, not when created, so a
 * recycled row reports whatever it currently shows. A like is applied locally first, by flipping
 * the button, adjusting the count and stamping the time line with the current moment, and only
 * then is the listener told.
 */
package io.networkd.presentation.activities.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;

import io.networkd.R;
import io.networkd.domain.models.News;
import io.networkd.presentation.utils.DateUtils;
import io.networkd.presentation.utils.ImageUtils;
import io.networkd.presentation.utils.widget.ExpandableTextView;

import java.util.Calendar;
import java.util.Date;

public class NewsViewHolder {

    public String id;
    public String userId;

    /**
     * Epoch milliseconds of the date last given to updateTimeAgo; NewsAdapter compares it with the
     * news item to decide whether to rewrite the time line.
     */
    private long lastActivityDate;
    /**
     * When set, this replaces the relative time in the date line.
     */
    private String postedTime;
    private int position;
    private int totalReplies;
    private int totalLikes;
    /**
     * Path of the avatar last requested; loadImage uses it to avoid asking again for the same
     * picture.
     */
    private String avatarUrl = "";

    private ImageView avatar;
    private TextView userFullname;
    private ExpandableTextView userPosition;
    private TextView newsTitle;
    private ExpandableTextView newsBody;
    private TextView newsDate;

    private TextView likeCount;
    private TextView repliesCount;
    private SparkButton like;

    private ImageLoader imageLoader;

    /**
     * With replyEnable false, the reply button is made invisible but still takes its space, and
     * the replies count gets no tap handler.
     */
    public NewsViewHolder(View root, final NewsAdapter.NewsViewHolderListener listener, boolean replyEnable) {
        avatar = (ImageView) root.findViewById(R.id.news_profile_image);
        userFullname = (TextView) root.findViewById(R.id.news_user_fullname);
        userPosition = (ExpandableTextView) root.findViewById(R.id.news_user_position);
        newsTitle = (TextView) root.findViewById(R.id.news_description_header);
        newsBody = (ExpandableTextView) root.findViewById(R.id.news_body);
        newsDate = (TextView) root.findViewById(R.id.news_creation_date);

        likeCount = (TextView) root.findViewById(R.id.news_likes_count);
        repliesCount = (TextView) root.findViewById(R.id.news_messages_count);
        like = (SparkButton) root.findViewById(R.id.news_like_button);

        final Button commentButton = (Button) root.findViewById(R.id.news_reply_button);

        ImageButton newsOptions = (ImageButton) root.findViewById(R.id.news_item_options);
        imageLoader = listener.getImageLoader();

        if (replyEnable) {
            View.OnClickListener startReplyActivity = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.goToReply(position);
                }
            };
            commentButton.setOnClickListener(startReplyActivity);
            repliesCount.setOnClickListener(startReplyActivity);
        } else {
            commentButton.setVisibility(View.INVISIBLE);
        }

        // Tapping the text area toggles the like by hand. A liked row goes to unchecked with one
        // like fewer. Otherwise the row goes to checked with one like more, and the time line is
        // set to now. With 4 likes and the row not yet liked, the count then shows 5.
        View.OnClickListener onLikeTextClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (like.isChecked()) {
                    like.setChecked(false);
                    totalLikes--;
                } else {
                    Date now = DateUtils.getGMTDate(Calendar.getInstance().getTime());
                    updateTimeAgo(now, totalReplies);

                    like.setChecked(true);
                    totalLikes++;
                }

                updateLikeText(totalLikes);
                like.playAnimation();
                listener.onLikeNews(id, position);
            }
        };

        RelativeLayout likeTextContainer = (RelativeLayout) root.findViewById(R.id.news_like_text_container);
        likeTextContainer.setOnClickListener(onLikeTextClick);


        // Handles presses on the spark button itself, adjusting the count by buttonState instead
        // of flipping the check as the text handler does.
        like.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                if (buttonState) {
                    Date now = DateUtils.getGMTDate(Calendar.getInstance().getTime());
                    updateTimeAgo(now, totalReplies);

                    totalLikes++;
                } else {
                    totalLikes--;
                }

                updateLikeText(totalLikes);
                like.playAnimation();
                listener.onLikeNews(id, position);
            }
        });

        newsOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.optionToch(getUserId(), getId(), position);
            }
        });

        View.OnClickListener onProfileClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.goToFullProfile(position);
            }
        };

        avatar.setOnClickListener(onProfileClick);
        userFullname.setOnClickListener(onProfileClick);
        userPosition.setOnClickListener(onProfileClick);

        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showNewsLikesList(position);
            }
        });
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    int getLikesCount() {
        return totalLikes;
    }

    public void setPostedTime(String postedTime) {
        this.postedTime = postedTime;
    }

    /**
     * Author avatar, name and position are bound only when the news has an author; otherwise those
     * views keep what they showed before.
     */
    public void setValues(News curr, int position) {
        updateData(curr, position);

        if (curr.getAuthor() != null) {
            if (curr.getAuthor().getAvatar() != null) {
                loadImage(curr.getAuthor().getAvatar().getPath());
            } else {
                loadImage("");
            }
            userFullname.setText(curr.getAuthor().getDisplayName());
            userPosition.setOriginalText(curr.getAuthor().getPosition());
        }

        newsTitle.setText(curr.getHeader());
        newsBody.setOriginalText(curr.getBody());

        updateLikes(curr, position);
        updateReplies(curr, position);
        updateTimeAgo(curr.getLastActivity(), curr.getRepliesCount());
    }

    int getRepliesCount() {
        return totalReplies;
    }

    /**
     * Resets the local like count from the news item before showing it, so any earlier local
     * toggles are replaced by the item's values.
     */
    void updateLikes(News news, int position) {
        updateData(news, position);

        like.setChecked(news.doesUserLike());
        like.setSelected(news.doesUserLike());
        like.playAnimation();

        updateLikeText(news.getLikesCount());
    }

    private void updateLikeText(int likesCount) {
        // A zero count hides the number entirely instead of showing 0.
        if (likesCount == 0) {
            likeCount.setVisibility(View.GONE);
        } else {
            likeCount.setVisibility(View.VISIBLE);
            likeCount.setText(String.valueOf(likesCount));
        }
    }

    void updateReplies(News news, int position) {
        updateData(news, position);

        if (news.getRepliesCount() == 0) {
            repliesCount.setVisibility(View.GONE);
        } else {
            repliesCount.setVisibility(View.VISIBLE);
            repliesCount.setText(String.valueOf(news.getRepliesCount()));
        }

    }

    /**
     * Shared by every binding path, so a call to updateLikes also refreshes the stored reply
     * count, ids and position.
     */
    private void updateData(News news, int position) {
        this.id = news.getId();
        this.userId = news.getAuthor() != null ? news.getAuthor().getId() : null;
        this.totalLikes = news.getLikesCount();
        this.totalReplies = news.getRepliesCount();

        this.position = position;
    }

    void updatePosition(int position) {
        this.position = position;
    }

    long getLastActivity() {
        return lastActivityDate;
    }

    /**
     * Builds text such as "3 replies • " followed by the time. A count of 1 gives "1 reply", and 0
     * or less leaves "No replies". The time is the relative text for newDate unless postedTime is
     * set.
     */
    void updateTimeAgo(Date newDate, int totalReplies) {
        lastActivityDate = newDate.getTime();
        String time = DateUtils.getTimeAgo(newDate);
        String commentsCount;
        String dateText;
        if (postedTime != null) {
            time = postedTime;
        }
        commentsCount = "No replies" + " \u2022 ";
        dateText = commentsCount + time;
        if (totalReplies > 0) {
            if (totalReplies == 1) {
                commentsCount = totalReplies + " reply" + " \u2022 ";
            } else {
                commentsCount = totalReplies + " replies" + " \u2022 ";
            }
            dateText = commentsCount + time;
        }
        newsDate.setText(dateText);
    }

    private void loadImage(String path) {
        // Skips the request when this same path was the last one asked for, so rebinding a row to
        // the same author does not restart the avatar load.
        if (!path.equals(avatarUrl)) {
            avatarUrl = path;
            imageLoader.displayImage(
                    path,
                    avatar,
                    ImageUtils.getDefaultOptions(),
                    ImageUtils.getImageLoadingListenerForNews(avatar));
        }
    }
}
