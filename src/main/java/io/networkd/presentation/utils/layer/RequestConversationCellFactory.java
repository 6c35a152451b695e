/*
 * Renders messages whose single part has the MIME type "text/permission_request" as
 * connection-request cells with an accept button. parseContent turns a message into a TextInfo
 * with the part's text and the sender's display name, sized in bytes for the base factory.
 * bindCellHolder then styles the sender line, sets the text, and shows or hides the invitation
 * depending on whether the conversation metadata has the CONVERSATION_ACCEPTED key. A tap on
 * accept passes the bound message to the ResponseConversationListener, which the factory shares
 * with every holder it creates.
 */
package io.networkd.presentation.utils.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calroto.atlas.messagetypes.AtlasCellFactory;
import com.calroto.atlas.util.Util;
import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Identity;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.messaging.MessagePart;
import com.calroto.sdk.messaging.Metadata;

import io.networkd.R;
import io.networkd.presentation.listeners.ResponseConversationListener;
import io.networkd.presentation.utils.widget.CustomTypefaceSpan;

public class RequestConversationCellFactory extends AtlasCellFactory<RequestConversationCellFactory.CellHolder, RequestConversationCellFactory.TextInfo> {

    /**
     * 256 KiB, passed to the base factory constructor; TextInfo.sizeOf reports each parsed entry
     * in bytes.
     */
    private static final int CACHE_SIZE_BYTES = 262144;
    private static final String MIME_TYPE = "text/permission_request";
    private ResponseConversationListener listener;
    /**
     * Metadata key on the conversation; its mere presence, whatever its value, marks the request
     * accepted and hides the invitation.
     */
    public static final String CONVERSATION_ACCEPTED = "conversation_accepted";

    public RequestConversationCellFactory(ResponseConversationListener listener) {
        super(CACHE_SIZE_BYTES);
        this.listener = listener;
    }

    //==============================================================================================
    // Cell
    //==============================================================================================

    @Override
    public boolean isBindable(Message message) {
        return isType(message);
    }

    @Override
    public CellHolder createCellHolder(ViewGroup cellView, boolean isMe, LayoutInflater layoutInflater) {
        // With attachToRoot true, inflate returns cellView itself, so the lookups below search the
        // whole cell.
        View v = layoutInflater.inflate(R.layout.accept_conversation, cellView, true);
        View container = v.findViewById(R.id.request_message_container);
        // The background is set before the cast below, and both bubble resources must inflate to
        // GradientDrawable or the cast throws ClassCastException.
        container.setBackgroundResource(isMe ? R.drawable.atlas_message_item_cell_me : R.drawable.atlas_message_item_cell_them);
        ((GradientDrawable) container.getBackground()).setColor(isMe ? mMessageStyle.getMyBubbleColor() : mMessageStyle.getOtherBubbleColor());

        TextView t = (TextView) v.findViewById(R.id.request_message);
        // COMPLEX_UNIT_PX means the style's text sizes are applied as raw pixels.
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, isMe ? mMessageStyle.getMyTextSize() : mMessageStyle.getOtherTextSize());
        t.setTextColor(isMe ? mMessageStyle.getMyTextColor() : mMessageStyle.getOtherTextColor());

        t.setLinkTextColor(isMe ? mMessageStyle.getMyTextColor() : mMessageStyle.getOtherTextColor());
        t.setTypeface(isMe ? mMessageStyle.getMyTextTypeface() : mMessageStyle.getOtherTextTypeface(),
                isMe ? mMessageStyle.getMyTextStyle() : mMessageStyle.getOtherTextStyle());

        return new RequestConversationCellFactory.CellHolder(v, listener, isMe);
    }


    @Override
    public TextInfo parseContent(LayerClient layerClient, Message message) {
        // The id comparison only feeds the debug log and does not affect the result; the
        // conversation must have a last message or this throws.
        String lastMessageId = message.getConversation().getLastMessage().getId().getLastPathSegment();
        String messageId = message.getId().getLastPathSegment();

        // isType guarantees exactly one part, so index 0 holds the request text.
        MessagePart part = message.getMessageParts().get(0);
        String text = "";

        // If the part's data is not yet available the text stays empty; decoding uses the platform
        // default charset.
        if (part.isContentReady())
            text = new String(part.getData());

        Log.d("aapdl", lastMessageId.equals(messageId) + " " + text);

        Identity sender = message.getSender();
        // A null sender gives an empty name, because TextInfo needs a non-null sender to compute
        // its size.
        String name = sender != null ? Util.getDisplayName(sender) : "";
        return new TextInfo(text, name);
    }


    @Override
    public void bindCellHolder(final CellHolder cellHolder, final TextInfo cached, final Message message, AtlasCellFactory.CellHolderSpecs specs) {
        SpannableString s = new SpannableString(cached.getSender());
        // The typeface is fetched through the listener by asset file name on every bind.
        Typeface medium = listener.getTypeFace("HelveticaNeue-Medium.otf");
        s.setSpan(new CustomTypefaceSpan("", medium), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Both spans cover only the name, so the suffix appended below keeps the TextView's own
        // style.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#08B4E2")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String suffix = " wants to connect with you";

        // Copying the styled name with its spans into a builder lets the plain suffix follow it.
        SpannableStringBuilder sender = new SpannableStringBuilder(s, 0, s.length()).append(suffix);
        cellHolder.mSender.setText(sender);

        cellHolder.mTextView.setText(cached.getString());
        // The parsed content is stored as the view's tag so it can be read back from the view.
        cellHolder.mTextView.setTag(cached);

        // Stored on each bind because a holder can be rebound; the accept click reads mMessage
        // when tapped.
        cellHolder.mMessage = message;

        Metadata metadata = message.getConversation().getMetadata();

        Log.d("aapdl", "META: " + (metadata.get(CONVERSATION_ACCEPTED) != null));
        // The state comes from the conversation's metadata, not the message, so every request cell
        // in one conversation shows the same state.
        if (metadata.get(CONVERSATION_ACCEPTED) == null) {
            cellHolder.enableInvitation();
        } else {
            cellHolder.hideInvitation();
        }
    }

    //==============================================================================================
    // Content Handling
    //==============================================================================================

    @Override
    public boolean isType(Message message) {
        // Requires exactly one part, so a multipart message is never a request even if one part
        // has this MIME type.
        return message.getMessageParts().size() == 1
                && message.getMessageParts().get(0).getMimeType().equals(MIME_TYPE);
    }

    @Override
    public String getPreviewText(Context context, Message message) {
        // Callers must check isType first, because any other message throws
        // IllegalArgumentException.
        if (!isType(message)) throw new IllegalArgumentException("Message is not of the correct type - Request");
        // The preview is a fixed string resource, independent of the request text.
        return context.getString(R.string.activity_conversations_preview_message);
    }

    //==============================================================================================
    // Inner classes
    //==============================================================================================

    static class TextInfo implements AtlasCellFactory.ParsedContent {
        private final String mString;
        private final String mSender;
        private final int mSize;

        TextInfo(String string, String sender) {
            mString = string;
            mSender = sender;
            // The size is the sum of both strings' byte lengths in the default charset (text "Hi"
            // and sender "Bo" give 4), so both must be non-null.
            mSize = mString.getBytes().length + mSender.getBytes().length;
        }

        String getSender() {
            return mSender;
        }

        public String getString() {
            return mString;
        }

        @Override
        public int sizeOf() {
            return mSize;
        }
    }

    /**
     * Keeps the views of one inflated request cell and the message last bound to it, which
     * bindCellHolder rewrites on every bind.
     */
    static class CellHolder extends AtlasCellFactory.CellHolder {
        TextView mTextView;
        TextView mSender;
        TextView mTitle;
        Button  bAccept;
        Message mMessage;
        View view;
        boolean isMe;
        ResponseConversationListener listener;


        CellHolder(View v, ResponseConversationListener listener,boolean isMe) {
            this.isMe = isMe;
            view = v;
            this.listener = listener;
            mTextView = (TextView) view.findViewById(R.id.request_message);
            mTitle = (TextView) view.findViewById(R.id.request_conversation_title);
            mSender = (TextView) view.findViewById(R.id.request_conversation_title_sender);
            bAccept = (Button) view.findViewById(R.id.accept_conversation);

            Typeface typeface = mSender.getTypeface();
            // Keeps the sender view's current typeface family and forces the bold style.
            mSender.setTypeface(typeface, Typeface.BOLD);
        }

        void enableInvitation() {
            // Only the recipient's cell shows and wires the accept button; for the sender's own
            // request this does nothing.
            if (!isMe) {
                view.findViewById(R.id.invitation_container).setVisibility(View.VISIBLE);
                bAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message is read at click time, so the click acts on whatever message
                        // was most recently bound to this holder.
                        listener.updateConversationStatus(mMessage);
                    }
                });
            }
        }

        void hideInvitation() {
            // Runs whatever isMe is, so an accepted request hides the container on both sides.
            view.findViewById(R.id.invitation_container).setVisibility(View.GONE);
        }

    }
}
