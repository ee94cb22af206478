/*
 * Process-wide builder for the status bar colour. Alpha and colour persist in the shared instance
 * between calls, so a later apply on any activity reuses the last values set. runWhenReady is
 * separate: it only defers a callback to the decor view's message queue.
 */
package com.galmeto.bang.framework.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar: getInstance().setAlpha(a).setColor(c).apply(activity).
 */
public class StatusBarHelper {
    private static final StatusBarHelper instance = new StatusBarHelper();
    private int alpha = 255;
    private int color = Color.BLACK;

    public static StatusBarHelper getInstance() {
        return instance;
    }

    /**
     * 0 (transparent) to 255 (opaque).
     */
    public StatusBarHelper setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public StatusBarHelper setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * The status bar colour exists from API 21; older devices keep theirs.
     */
    public void apply(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // FLAG_TRANSLUCENT_STATUS would override the colour, and DRAWS_SYSTEM_BAR_BACKGROUNDS
            // is needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The alpha from setAlpha replaces the colour's own alpha. For example, colour
            // 0x80FF0000 with alpha 255 gives opaque 0xFFFF0000.
            window.setStatusBarColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    /**
     * Runs the action once the activity's window has been laid out.
     */
    public void runWhenReady(Activity activity, final ActionCallback callback) {
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                callback.onAction();
            }
        });
    }
}
