/*
 * A TextView whose three constructors all call init, which applies the typeface that
 * Utils.getFontType returns for "HelveticaNeue-Medium.otf", so instances built in code and from
 * XML layouts look the same.
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import io.networkd.presentation.utils.Utils;

public class HMTextView extends TextView {
    public HMTextView(Context context) {
        super(context);
        init();
    }

    public HMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HMTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(Utils.getFontType(getContext(), "HelveticaNeue-Medium.otf"));
    }
}
