/*
 * An AutoCompleteTextView whose three constructors all apply the typeface that Utils.getFontType
 * returns for "HelveticaNeue-Light.otf", so instances from code and from XML layouts look the
 * same.
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import io.networkd.presentation.utils.Utils;

public class HLAutoCompleteTextView extends AutoCompleteTextView {

	public HLAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	public HLAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HLAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(Utils.getFontType(getContext(), "HelveticaNeue-Light.otf"));
	}
}
