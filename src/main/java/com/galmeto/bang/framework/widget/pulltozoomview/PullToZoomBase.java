/*
 * Splits touch handling in two. onInterceptTouchEvent only watches the gesture, and claims it once
 * a downward move passes the touch slop while the subclass reports its content at the top.
 * onTouchEvent then turns each move into a zoom value until release. beingDragged is shared by
 * both handlers. zooming records that at least one zoom step ran, so a release triggers the return
 * animation only when the header actually changed. Subclasses supply the top check, the header
 * resize and the return animation.
 */
package com.galmeto.bang.framework.widget.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-zoom gesture: a downward pull while the content is at its top is passed, as a negative
 * scroll value (half the finger distance), to pullHeaderToZoom and to the listener's
 * onPullZooming; on release the header goes back (smoothScrollToTop) and onPullZoomEnd runs.
 */
public abstract class PullToZoomBase extends LinearLayout {

    private static final float FRICTION = 2.0f;

    public interface OnPullZoomListener {
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd();
    }

    /**
     * Minimum finger travel in pixels before a move counts as a drag, scaled to the screen
     * density.
     */
    private final int touchSlop;
    private OnPullZoomListener onPullZoomListener;
    private boolean beingDragged;
    private boolean zooming;
    private float initialMotionY;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
        this.onPullZoomListener = onPullZoomListener;
    }

    protected abstract boolean isReadyForPullStart();

    protected abstract void pullHeaderToZoom(int newScrollValue);

    protected abstract void smoothScrollToTop();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture starts from the finger-down position and drops any earlier
                // drag.
                initialMotionY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts, because moving up makes the difference negative.
                if (isReadyForPullStart() && ev.getY() - initialMotionY > touchSlop) {
                    beingDragged = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the children, which receive
        // ACTION_CANCEL.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!beingDragged) {
            // Touches that no child handled arrive here without a drag and get LinearLayout's
            // default handling.
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moving above the start point clamps to 0, so the value is never positive. For
                // example, a finger 150 px below the start gives -150 / 2 = -75.
                int newScrollValue = Math.round(Math.min(initialMotionY - ev.getY(), 0) / FRICTION);
                pullHeaderToZoom(newScrollValue);
                zooming = true;
                if (onPullZoomListener != null) {
                    onPullZoomListener.onPullZooming(newScrollValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                if (zooming) {
                    zooming = false;
                    smoothScrollToTop();
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZoomEnd();
                    }
                }
                break;
        }
        // While a drag is in progress every event is consumed.
        return true;
    }
}
