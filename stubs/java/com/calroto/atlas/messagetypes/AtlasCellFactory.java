// Stand-in for the Atlas UI kit's AtlasCellFactory: the base of a message-cell renderer, with a cache of parsed
// content sized by ParsedContent.sizeOf and a default bubble and text style.
package com.calroto.atlas.messagetypes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Message;

public abstract class AtlasCellFactory<H extends AtlasCellFactory.CellHolder, P extends AtlasCellFactory.ParsedContent> {
    protected MessageStyle mMessageStyle = new MessageStyle();
    private final LruCache<String, P> mCache;

    public AtlasCellFactory(int cacheBytes) {
        mCache = new LruCache<String, P>(cacheBytes) {
            @Override
            protected int sizeOf(String key, P value) {
                return value.sizeOf();
            }
        };
    }

    /** parseContent's result for the message, cached by message id. */
    public P getParsedContent(LayerClient layerClient, Message message) {
        String id = message.getId().toString();
        P content = mCache.get(id);
        if (content == null) {
            content = parseContent(layerClient, message);
            if (content != null) mCache.put(id, content);
        }
        return content;
    }

    public abstract boolean isBindable(Message message);

    public abstract H createCellHolder(ViewGroup cellView, boolean isMe, LayoutInflater layoutInflater);

    public abstract P parseContent(LayerClient layerClient, Message message);

    public abstract void bindCellHolder(H cellHolder, P cached, Message message, CellHolderSpecs specs);

    public abstract boolean isType(Message message);

    public abstract String getPreviewText(Context context, Message message);

    public static class CellHolder {
    }

    public interface ParsedContent {
        int sizeOf();
    }

    /** Where a cell is shown. */
    public static class CellHolderSpecs {
    }

    /** Bubble and text style of own and others' messages. */
    public static class MessageStyle {
        private final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                Resources.getSystem().getDisplayMetrics());

        /**
         * Every colour, size, typeface and style is fixed in this stub, while Atlas's MessageStyle
         * takes them from the values set on its Builder.
         */
        public int getMyBubbleColor() {
            return 0xFF08B4E2;
        }

        public int getOtherBubbleColor() {
            return 0xFFECECEC;
        }

        public float getMyTextSize() {
            return textSize;
        }

        public float getOtherTextSize() {
            return textSize;
        }

        public int getMyTextColor() {
            return 0xFFFFFFFF;
        }

        public int getOtherTextColor() {
            return 0xFF000000;
        }

        public Typeface getMyTextTypeface() {
            return Typeface.DEFAULT;
        }

        public Typeface getOtherTextTypeface() {
            return Typeface.DEFAULT;
        }

        public int getMyTextStyle() {
            return Typeface.NORMAL;
        }

        public int getOtherTextStyle() {
            return Typeface.NORMAL;
        }
    }
}
