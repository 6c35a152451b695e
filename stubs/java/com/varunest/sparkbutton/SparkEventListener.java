// Stand-in for SparkButton's event listener: told the new state after the button is tapped.
package com.varunest.sparkbutton;

import android.widget.ImageView;

public interface SparkEventListener {
    void onEvent(ImageView button, boolean buttonState);
}
