/*
 * Shows conversations as rows and lets callers find, remove, update and reorder conversations in
 * the inherited sparseItems by conversation id. updateConversationById writes the new last
 * message, send time and unread count into the stored conversation and moves it to position 0.
 * getView rebinds a recycled row fully when the conversation id differs, or refreshes only its
 * texts when the unread count or message has changed. The holder caches those two values for that
 * comparison. The listener supplies the inflater, the image loader and the default text for
 * conversations that have no message.
 */
package io.networkd.presentation.activities.adapters;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.networkd.R;
import io.networkd.domain.models.NetworkdConversation;
import io.networkd.presentation.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConversationAdapter extends ScrollBaseAdapter<NetworkdConversation> {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ConversationViewHolderListener listener;

    public ConversationAdapter(ConversationViewHolderListener listener, List<NetworkdConversation> conversations) {
        super(conversations);
        imageLoader = listener.getImageLoader();
        inflater = listener.getLayoutInflater();
        this.listener = listener;
    }

    /**
     * Scans positions 0 to size minus one and returns the first position whose conversation id
     * matches, or -1 when none does.
     */
    public int getConversationPosition(String id) {

        NetworkdConversation conversation;
        int key = -1;

        for(int i = 0; i<sparseItems.size(); ++i)
        {
            conversation = sparseItems.get(i);
            if (conversation.getId().equals(id)) {
                key = i;
                break;
            }
        }

        return key;
    }

    /**
     * Entries are read here by index through valueAt; when no id matches, deleteConversation stays
     * null and nothing is removed.
     */
    public void removeConversation(String id) {

        NetworkdConversation deleteConversation = null;
        int key = 0;

        for(int i = 0; i<sparseItems.size(); ++i) {
            NetworkdConversation conversation = sparseItems.valueAt(i);
            if (conversation.getId().equals(id)) {
                deleteConversation = conversation;
                key = i;
                break;
            }
        }

        if(deleteConversation != null)
            deleteItem(key);
    }

    /**
     * Updates the matching conversation in place and moves it to the front. Found at 3: entries 2,
     * 1 and 0 move to 3, 2 and 1, and the conversation is put at 0. Found at 0: the fields change
     * but nothing moves. Not found: key stays -1 and nothing changes.
     */
    public void updateConversationById(String conversationId, Date lastSendAt, String message, int unread) {

        int key = -1;
        NetworkdConversation conversation = null;

        for(int i = 0; i < sparseItems.size(); i++) {
            if (sparseItems.get(i).getId().equals(conversationId)) {

                conversation = sparseItems.get(i);
                key = i;
                conversation.setLastSendAt(lastSendAt);
                conversation.setMessage(message);
                conversation.setUnreadMessages(unread);
                break;
            }
        }

        if(key > 0)
        {
            // The loop walks downward so each entry is copied before its slot is overwritten.
            // Walking upward would copy entry 0 into every slot. The conversation's old slot is
            // overwritten first, but the conversation itself is kept in the local variable.
            for(int i = key - 1; i >= 0; --i)
            {
                sparseItems.put(i + 1, sparseItems.get(i));
            }

            sparseItems.put(0, conversation);
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        NetworkdConversation item = sparseItems.get(i);
        ConversationViewHolder viewHolder;

        if (view == null) {

            view = inflater.inflate(R.layout.conversation_list_item, viewGroup, false);

            viewHolder = new ConversationViewHolder(view);
            viewHolder.setValues(item);
            view.setTag(viewHolder);

        } else {

            viewHolder = (ConversationViewHolder) view.getTag();

            // A different id means the row was recycled for another conversation, so the avatar,
            // the name and all texts are rebound.
            if(!viewHolder.id.equals(item.getId()))
            {
                viewHolder.setValues(item);
            } else {
                // With a null message the default text is already shown, so only a changed unread
                // count refreshes the row.
                if (viewHolder.getUnreadMessages() != item.getUnreadMessages() ||
                        (item.getMessage() != null && !viewHolder.getLastMessage().equals(item.getMessage()))) {
                    viewHolder.updateStrings(item);
                }
            }
        }

        return view;
    }

    /**
     * For every conversation whose other user's id appears in ids, setBlock(false) is called; the
     * other conversations are left as they are, and a repeated id has no extra effect.
     */
    public void updatedBlokedUsers(String[] ids) {

        NetworkdConversation item;
        List<String> idsList = Arrays.asList(ids);

        for (int i = 0; i < sparseItems.size(); i++) {

            item = sparseItems.get(i);

            if (idsList.contains(item.getOtherUser().getId())){

                item.setBlock(false);
            }
        }
    }

    /**
     * This is an inner class, so it uses the adapter's image loader and listener directly instead
     * of receiving them.
     */
    private class ConversationViewHolder {

        public String id;

        private ImageView avatar;
        private TextView profileName;
        private TextView profileMessage;
        private TextView profileMessagesNumber;
        private TextView sendAt;
        /**
         * The last message stays null for conversations without one; getLastMessage returns an
         * empty string instead, so getView's equals call never runs on null.
         */
        private String lastMessage;
        private int unreadMessages;
        int getUnreadMessages(){return unreadMessages;}
        String  getLastMessage(){return (lastMessage == null ) ? "" : lastMessage;}

        ConversationViewHolder(View view) {

            sendAt = (TextView) view.findViewById(R.id.adapter_conversation_message_date);
            avatar = (ImageView) view.findViewById(R.id.user_avatar);
            profileName = (TextView) view.findViewById(R.id.adapter_conversation_user_name);
            profileMessage = (TextView) view.findViewById(R.id.adapter_conversation_message);
            profileMessagesNumber = (TextView) view.findViewById(R.id.adapter_conversation_messages);
        }

        void setValues(NetworkdConversation item) {

            id = item.getId();

            if (item.getOtherUser().getAvatar() != null) {

                imageLoader.displayImage(item.getOtherUser().getAvatar().getPath(), avatar,
                        ImageUtils.getDefaultOptions(), ImageUtils.getImageLoadingListener(avatar, true));
            } else {
                // An empty path still goes through the loader so a recycled row stops showing the
                // previous avatar.
                imageLoader.displayImage("", avatar,
                        ImageUtils.getDefaultOptions(), ImageUtils.getImageLoadingListener(avatar, true));
            }

            profileName.setText(item.getOtherUser().getFullName());

            updateStrings(item);
        }

        void updateStrings(NetworkdConversation item) {

            if (item.getMessage() == null) {
                profileMessage.setText(listener.getDefaultMessage(item.getOtherUser()));
            } else {
                profileMessage.setText(item.getMessage());
            }

            // A zero count hides the badge but keeps its space in the layout.
            if (item.getUnreadMessages() == 0) {
                profileMessagesNumber.setVisibility(View.INVISIBLE);
            } else {

                String strUnread = String.valueOf(item.getUnreadMessages());

                // Counts above 99 are capped for display: 150 shows "99+", while 42 shows "42".
                if (item.getUnreadMessages() > 99) {
                    strUnread = "99+";
                }

                profileMessagesNumber.setText(strUnread);
                profileMessagesNumber.setVisibility(View.VISIBLE);
            }

            // Without a send date, the date text is left untouched.
            if (item.getLastSendAt() != null) {

                // The US locale keeps the English month abbreviation and two-digit day whatever
                // the device locale is.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.US);
                sendAt.setText(sdf.format(item.getLastSendAt()));
            }

            // These cached values are what getView compares on the next recycle to decide whether
            // updateStrings must run.
            unreadMessages = item.getUnreadMessages();

            lastMessage = item.getMessage();
        }
    }

    /**
     * Supplies the inflater and image loader at adapter construction, and the text shown for a
     * conversation that has no message.
     */
    public interface ConversationViewHolderListener
    {
        LayoutInflater getLayoutInflater();
        ImageLoader getImageLoader();
        SpannableStringBuilder getDefaultMessage(NetworkdConversation.User user);
    }
}
