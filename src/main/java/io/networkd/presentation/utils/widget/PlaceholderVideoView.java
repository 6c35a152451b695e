/*
 * A VideoView that keeps a white background over itself until playback has run for a while. Once
 * the video is prepared, it primes playback with a start and an immediate pause, and only later
 * makes the real start.
 */
package io.networkd.presentation.utils.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import io.networkd.R;

public class PlaceholderVideoView extends VideoView {

    public PlaceholderVideoView(Context context) {
        super(context);
        init();
    }

    public PlaceholderVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaceholderVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.bg_white);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is divided as an int before the cast, so a duration of 18000 ms
                // gives a delay of 1000 ms.
                Double delay = (double) (getDuration() / 18);
                startAfterPrepared(delay.intValue());
            }
        });
    }

    public void startAfterPrepared(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    setBackgroundResource(0);
                }
            }
        }, delay * 2);
        super.start();
        super.pause();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, delay);
    }
}
