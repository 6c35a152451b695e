/*
 * A TextView whose three constructors each call init, which applies the typeface that
 * Utils.getFontType returns for "Brandon_reg.otf".
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import io.networkd.presentation.utils.Utils;

public class BRTextView extends TextView {

    public BRTextView(Context context) {
        super(context);
        init();
    }

    public BRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BRTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by every constructor, so views built in code and views inflated from XML get the same
     * font.
     */
    private void init() {
        setTypeface(Utils.getFontType(getContext(), "Brandon_reg.otf"));
    }
}
