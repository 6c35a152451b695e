/*
 * A ToggleButton whose three constructors all call init, applying the typeface that
 * Utils.getFontType returns for "HelveticaNeue-Light.otf" to views built in code or from XML
 * layouts.
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import io.networkd.presentation.utils.Utils;

public class HLToggleButton extends ToggleButton {

	public HLToggleButton(Context context) {
		super(context);
		init();
	}

	public HLToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HLToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(Utils.getFontType(getContext(), "HelveticaNeue-Light.otf"));
	}
}
