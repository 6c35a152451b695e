/*
 * A TextView whose three constructors all call init, applying the typeface that Utils.getFontType
 * returns for "HelveticaNeue-Medium.otf" to views built in code or from XML layouts.
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import io.networkd.presentation.utils.Utils;

public class HLTextViewBold extends TextView {

	public HLTextViewBold(Context context) {
		super(context);
		init();
	}

	public HLTextViewBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HLTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setTypeface(Utils.getFontType(getContext(), "HelveticaNeue-Medium.otf"));
	}
}
