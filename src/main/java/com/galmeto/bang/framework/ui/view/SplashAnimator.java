/*
 * Sets the drawable on the view and runs onStart. A frame animation is then restarted from its
 * first frame, and onEnd is scheduled after the sum of the frame durations.
 */
package com.galmeto.bang.framework.ui.view;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Plays a drawable once in an ImageView. A frame animation runs through its frames; onEnd, if
 * given, runs when the last frame has had its time (at once for a still drawable).
 */
public class SplashAnimator {

    public static void show(int resId, ImageView view, Runnable onStart, Runnable onEnd) {
        view.setImageResource(resId);
        Drawable drawable = view.getDrawable();
        if (onStart != null) {
            onStart.run();
        }
        long duration = 0;
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.setOneShot(true);
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                // E.g. 10 frames of 80 ms each give 800 ms before onEnd runs.
                duration += animation.getDuration(i);
            }
            // Stopping before starting makes it play from the first frame even if it was already
            // running.
            animation.stop();
            animation.start();
        }
        if (onEnd != null) {
            // Posted on the view, so onEnd runs on the main thread; with a duration of 0 it still
            // waits for the next message-loop pass.
            view.postDelayed(onEnd, duration);
        }
    }
}
