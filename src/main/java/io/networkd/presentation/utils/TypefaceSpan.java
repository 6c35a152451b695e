package io.networkd.presentation.utils;

import android.content.Context;

import io.networkd.presentation.utils.widget.CustomTypefaceSpan;

/**
 * Draws text with a font from the app's assets ({@code fonts/<fontFile>}).
 */
public class TypefaceSpan extends CustomTypefaceSpan {

    public TypefaceSpan(Context context, String fontFile) {
        // The family name goes unused for drawing, because CustomTypefaceSpan sets the loaded
        // typeface itself.
        super("", Utils.getFontType(context, fontFile));
    }
}
