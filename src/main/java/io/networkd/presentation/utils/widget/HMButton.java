/*
 * A Button whose three constructors all call init, applying the typeface that Utils.getFontType
 * returns for "HelveticaNeue-Medium.otf" to views built in code or from XML.
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import io.networkd.presentation.utils.Utils;

public class HMButton extends Button {

	public HMButton(Context context) {
		super(context);
		init();
	}

	public HMButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HMButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setTypeface(Utils.getFontType(getContext(), "HelveticaNeue-Medium.otf"));
	}
}
