/*
 * Static helpers for the presentation layer. They cover number and phone formatting, hex color
 * parsing and darkening for button backgrounds, email and empty-field checks, screen-size and
 * density lookups, MD5 hashing, random ids and a titleless option dialog. The button helpers chain
 * together: an int color becomes a "#RRGGBB" string, a darker copy serves as the pressed state,
 * and each string becomes a rounded GradientDrawable through hex2Rgb. The only shared state is one
 * lazily created US-locale NumberFormat, which formatNumber reuses.
 */
package io.networkd.presentation.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import io.networkd.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

public class Utils {
    public static final String TAG = "networkd";
    /**
     * Built on the first formatNumber call and shared by all later callers, each of which
     * overwrites its fraction-digit settings before formatting.
     */
    private static NumberFormat numberFormat;

    public static String formatNumber(Double number, int fractionDigits) {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getInstance(Locale.US);
            numberFormat.setGroupingUsed(true);
        }
        // Minimum and maximum are both set, so the output always has exactly fractionDigits
        // decimals: 1234.5 with 2 gives "1,234.50" (US grouping).
        numberFormat.setMaximumFractionDigits(fractionDigits);
        numberFormat.setMinimumFractionDigits(fractionDigits);
        // When the formatted text is exactly "NaN", an empty string is returned; otherwise the
        // number is formatted a second time and that result is returned.
        return numberFormat.format(number).equals("NaN") ? "" : numberFormat.format(number);
    }

    public static Typeface getFontType(Context context,String font) {
        // The name is resolved under the assets folder "fonts/", so "A.otf" reads fonts/A.otf; a
        // new Typeface is created on every call.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
    }

    public static String generateRandomId() {
        // The MD5 of a random UUID, so ids do not repeat.
        return StringMD.getStringMessageDigest(UUID.randomUUID().toString(),StringMD.MD5);
    }

    public static void setButtonBackground(Button button, int color) {
        // Masking drops the alpha byte and prints the low 24 bits as six uppercase hex digits, so
        // 0xFF08B4E2 becomes "#08B4E2", the form the string overload expects.
        String strColor = String.format("#%06X", 0xFFFFFF & color);
        setButtonBackground(button, strColor);
    }

    public static void setButtonBackground(Button button, String strColor ) {
        StateListDrawable drawable = new StateListDrawable();

        int color = Utils.getDarkerColor(strColor,30);

        // The pressed entry must come before the empty state set, because StateListDrawable uses
        // the first entry that matches and the empty set matches every state; in the other order
        // the darker color would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, Utils.getMainButtonGradientDrawable(color));
        drawable.addState(new int[]{}, Utils.getMainButtonGradientDrawable(strColor));
        button.setBackground(drawable);
    }

    public static String  setPhoneFormat(String phone) {
        if (phone == null) {
            phone = "";
        } else if (phone.length() == 10) {
            String areaCode = phone.substring(0,3);
            String beforeDash = phone.substring(3,6);
            String afterDash = phone.substring(6,10);
            phone = "(" + areaCode + ") " + beforeDash + "-" + afterDash;
        }
       return phone;
    }

    public static int hex2Rgb(String colorStr) {
        int rgb;
        try {
            // Expects "#RRGGBB", reading characters 1-2, 3-4 and 5-6 as hex channels; a string
            // that is too short or not hex throws, and the catch uses Constants.MAIN_COLOR
            // instead.
            rgb = Color.rgb(
                    Integer.valueOf(colorStr.substring(1, 3), 16),
                    Integer.valueOf(colorStr.substring(3, 5), 16),
                    Integer.valueOf(colorStr.substring(5, 7), 16));
        } catch (Exception e) {
            // The fallback is parsed the same way, so it must also be in "#RRGGBB" form or this
            // catch block throws too.
            String fallbackColor = Constants.MAIN_COLOR;
            rgb = Color.rgb(
                    Integer.valueOf(fallbackColor.substring(1, 3), 16),
                    Integer.valueOf(fallbackColor.substring(3, 5), 16),
                    Integer.valueOf(fallbackColor.substring(5, 7), 16));
        }
        return rgb;
    }

    public static int getDarkerColor(String color, int darkerRatio) {
        // Unlike hex2Rgb there is no fallback: a malformed string throws NumberFormatException or
        // StringIndexOutOfBoundsException to the caller.
        int r = Integer.valueOf(color.substring(1, 3), 16);
        int g = Integer.valueOf(color.substring(3, 5), 16);
        int b = Integer.valueOf(color.substring(5, 7), 16);
        // Channels at or below 20 are left as they are, and others drop by darkerRatio with a
        // floor of 0. For "#08B4E2" with 30: r=8 is kept, g goes 180 to 150, b goes 226 to 196.
        if (r > 20)
            r = Math.max(0, r - darkerRatio);
        if (g > 20)
            g = Math.max(0, g - darkerRatio);
        if (b > 20)
            b = Math.max(0, b - darkerRatio);

        return Color.rgb(r, g, b);
    }

    public static GradientDrawable getMainButtonGradientDrawable(int color) {
        String strColor = String.format("#%06X", 0xFFFFFF & color);
        return getMainButtonGradientDrawable(strColor);
    }
    public static GradientDrawable getMainButtonGradientDrawable(String color) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(hex2Rgb(color));
        // GradientDrawable takes the radius in pixels, so the rounding looks smaller on denser
        // screens.
        gdDefault.setCornerRadius(10);
        return gdDefault;
    }

    public static String truncateZip(String zip){
        if (zip == null){
            // Null stays null, five or more characters keep the first five ("12345-6789" gives
            // "12345"), and shorter strings are returned unchanged.
            zip = null;
        }else if (zip.length() >= 5){
            zip = zip.substring(0, 5);
        }
        return zip;
    }

    public static boolean validateEmail(String email){
        String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        return  email.matches(emailPattern);
    }


    /**
     *
     * return device screen size
     * @param configuration
     * @return 0 no definitive, 1 small, 2 Normal, 3 Large
     */
    public static int getDeviceScreenSize(Configuration configuration) {
        // Only one size constant can equal the masked bits, so the order of checks does not
        // matter; XLARGE or an undefined size leaves 0.
        int screenSize = 0;

        screenSize = ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) ? 3 : screenSize;
        screenSize = ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? 2 : screenSize;
        screenSize = ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) ? 1 : screenSize;
        return screenSize;
    }

    public static int pixels2Dpi(Activity context, int pixels) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Divides pixels by the display density and rounds, e.g. 300 px at density 2.0 gives 150.
        return Math.round(pixels/outMetrics.density );
    }

    public static SpannableString getSpannableString(Context ctx, String title, String font){
        SpannableString s = new SpannableString(title);
        // One span covers the whole title, and EXCLUSIVE_EXCLUSIVE keeps text later inserted at
        // either end outside it.
        s.setSpan(new TypefaceSpan(ctx, font), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    public static int validateEmpty(EditText... editTexts) {
        // Returns the index of the first field with empty text, or -1 when every field has text or
        // none are passed; whitespace-only text counts as filled.
        int empty = -1;
        int index = 0;
        for (EditText editText : editTexts) {
            if (editText.getText().toString().length() == 0) {
                empty = index;
                break;
            }
            index++;
        }
        return empty;
    }

    /**
     * random id between 0 and 999999
     */
    public static int getRandomId() {
        // Math.random is in [0,1), so the truncated product is 0 to 999999, which fits an int; the
        // String round trip yields the same number as a direct cast.
        double d = Math.random() * 1000000;
        long l = (long) d;
        String s = String.valueOf(l);
        return Integer.valueOf(s);
    }

    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String result;
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps the signed byte to 0-255, and the loop pads it to two
                // digits (0x0A gives "0a"), so the result is 32 lowercase hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string is returned when MD5 is unavailable, so callers cannot tell it from
            // a real hash by length alone.
            result = "";
        }
        return result;
    }


    public static void buildDialog(String[] options, final Context context, final OnDialogOptionSelectedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before the listener runs; which is the index in options of the
                // tapped item.
                dialog.dismiss();
                listener.onOptionSelected(which);
            }
        });

        AlertDialog dialog = builder.create();
        // The window feature is requested after create() but before show(), while the dialog's
        // content is not yet set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Returns a one-item array, delete for the owner and report otherwise, so index 0 in the
     * listener means delete or report respectively.
     */
    public static String[] getDialogOptions(boolean owner, Resources resources) {
        String[] deleteOption = {resources.getString(R.string.dialog_option_delete)};
        String[] types = { resources.getString(R.string.dialog_option_report)};
        if (owner)
            types = deleteOption;
        return types;
    }

    /**
     * Called by buildDialog with the index of the tapped option.
     */
    public interface OnDialogOptionSelectedListener {
        void onOptionSelected(int option);
    }

}
