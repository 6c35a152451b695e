/*
 * Holds app-wide constants: a log tag, one brand color in both hex-string and packed-int form, a
 * terms URL and font file names.
 */
package io.networkd.presentation.utils;

import android.graphics.Color;

public class Constants {
    public static final String TAG = "networkd";

    public static final String MAIN_COLOR = "#78B4E2";
    /**
     * This is the same color as MAIN_COLOR, since hex 78, B4 and E2 are 120, 180 and 226, so
     * change both together.
     */
    public static final int COLOR = Color.rgb(120, 180, 226);

    public static final String TERMS_URL = "https://www.appsite.example/tos";

    public static final String HELVETICA_LIGHT = "HelveticaNeue-Light.otf";
    public static final String HELVETICA_MEDIUM = "HelveticaNeue-Medium.otf";
    public static final String BRANDON_REGULAR = "Brandon_reg.otf";
    public static final String BRANDON_BOLD = "Brandon_bld.otf";
    public static final String NANUM_PEN = "NanumPen.otf";
    public static final String SF_UI_TEXT_REGULAR = "SF-UI-Text-Regular.otf";
}
