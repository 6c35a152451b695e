// Stand-in for TopSnackbar: a small working snackbar built on the framework; it lays a bar with the
// message over the top of the activity's content (or of the given view's layout) for its duration.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_LONG = 0;
    private static final long LONG_MILLIS = 2750;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final long millis;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        // Every duration of zero or less lasts 2750 ms here, unlike TopSnackbar, where the short
        // length shows briefly and the indefinite length stays until dismissed.
        this.millis = duration > 0 ? duration : LONG_MILLIS;
        Context context = parent.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        view = new LinearLayout(context);
        view.setBackgroundColor(0xFF323232);
        view.setClickable(true);
        int pad = (int) (14 * dp);
        view.setPadding(pad, pad, pad, pad);
        TextView textView = new TextView(context);
        // the library's text id, merged into the app's resources
        int id = context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName());
        if (id != 0) {
            textView.setId(id);
        }
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Finds the activity's content frame above the view (else the top-most layout that can hold the bar). */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup found = null;
        View v = view;
        while (v != null) {
            if (v instanceof ViewGroup && !(v instanceof ScrollView)) {
                found = (ViewGroup) v;
                if (v.getId() == android.R.id.content) {
                    break;
                }
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        if (found == null) {
            throw new IllegalArgumentException("No layout to show the snackbar in, from " + view);
        }
        return new TSnackbar(found, text, duration);
    }

    public View getView() {
        return view;
    }

    /**
     * The bar is added and removed with no animation and no queue, and calling show() again while
     * the bar is attached does nothing; TopSnackbar slides the bar in and shows one snackbar at a
     * time.
     */
    public void show() {
        Runnable add = new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    return;
                }
                if (parent instanceof FrameLayout) {
                    parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                } else if (parent instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    parent.addView(view, lp);
                } else {
                    parent.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(view);
                    }
                }, millis);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            add.run();
        } else {
            handler.post(add);
        }
    }
}
