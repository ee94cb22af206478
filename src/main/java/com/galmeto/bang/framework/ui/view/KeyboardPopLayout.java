/*
 * Measures the soft keyboard from the visible window frame. onShow starts listening to global
 * layouts and onDismiss stops. On each layout the largest frame bottom seen so far is taken as the
 * keyboard-free bottom, and the gap above it is the keyboard height. Callbacks run only when that
 * height changes.
 */
package com.galmeto.bang.framework.ui.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.galmeto.bang.framework.ui.activity.ActionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of KeyboardPopupWindow: a zero-width, full-height layout that the soft keyboard
 * resizes. While shown it tells its callbacks the keyboard height (onProgress) when the keyboard
 * appears or changes, and onComplete when it hides.
 */
public class KeyboardPopLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private final List<ActionCallback> callbacks = new ArrayList<ActionCallback>();
    private final Rect frame = new Rect();
    /**
     * Largest visible bottom seen so far; it only grows, so once a frame without the keyboard has
     * been seen it serves as the reference.
     */
    private int fullHeight;
    private int keyboardHeight;

    public KeyboardPopLayout(Activity activity) {
        super(activity);
        setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addCallback(ActionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ActionCallback callback) {
        callbacks.remove(callback);
    }

    public void onShow() {
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void onDismiss() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        getWindowVisibleDisplayFrame(frame);
        // E.g. bottoms of 1920 then 1100 give a height of 820, reported through onProgress; back
        // at 1920 the height is 0 and onComplete runs.
        fullHeight = Math.max(fullHeight, frame.bottom);
        int height = fullHeight - frame.bottom;
        if (height == keyboardHeight) {
            return;
        }
        keyboardHeight = height;
        // Iterating a copy lets a callback add or remove callbacks while being notified without a
        // ConcurrentModificationException.
        for (ActionCallback callback : new ArrayList<ActionCallback>(callbacks)) {
            if (height > 0) {
                callback.onProgress(height);
            } else {
                callback.onComplete();
            }
        }
    }
}
