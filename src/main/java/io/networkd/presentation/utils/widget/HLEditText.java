/*
 * An EditText whose three constructors all call init, applying the typeface that Utils.getFontType
 * returns for "HelveticaNeue-Light.otf" to views built in code or from XML.
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import io.networkd.presentation.utils.Utils;

public class HLEditText extends EditText {

	public HLEditText(Context context) {
		super(context);
		init();
	}

	public HLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HLEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(Utils.getFontType(getContext(), "HelveticaNeue-Light.otf"));
	}
}
