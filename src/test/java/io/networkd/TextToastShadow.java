package io.networkd;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Text toasts as the system makes them for this app (targetSdkVersion 25, below API 30): with a view whose
 * android.R.id.message shows the text, which the app centres. Robolectric's own text toasts have no view.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView message = new TextView(context);
        // Code that looks up the toast's message view by this id finds the text here.
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        // The text is kept on the toast as well, so it can be read from the toast or from its
        // view.
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
