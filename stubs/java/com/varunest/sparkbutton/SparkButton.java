// Stand-in for SparkButton: a small working like button built on the framework; a tap flips the
// checked state, shows it as a filled or empty star and tells the SparkEventListener.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SparkButton extends FrameLayout {

    private final ImageView image;
    private boolean checked;
    private SparkEventListener listener;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap never animates here, unlike SparkButton, which plays its animation when a
                // tap checks it.
                setChecked(!checked);
                if (listener != null) {
                    listener.onEvent(image, checked);
                }
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        showState();
    }

    public void setEventListener(SparkEventListener listener) {
        this.listener = listener;
    }

    /** A short pop of the icon. */
    public void playAnimation() {
        image.animate().cancel();
        image.setScaleX(1.3f);
        image.setScaleY(1.3f);
        image.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
    }

    private void showState() {
        image.setImageResource(checked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        image.setActivated(checked);
    }
}
