/*
 * Moves one list child over an indicator drawable in response to touch. onInterceptTouchEvent
 * watches a gesture only while the list is at its top, and takes it once the finger has moved down
 * more than the touch slop. onTouchEvent then shifts the list through setOffsetTop and feeds the
 * pull fraction to the indicator. On release the view either enters refreshing, holding the list
 * at totalDragDistance, or animates the list back to 0. currentOffsetTop is the only record of the
 * list's shift: onLayout reapplies it and setOffsetTop applies only the change.
 */
package com.galmeto.bang.framework.ui.view.pull2refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.bang.framework.ui.view.pull2refresh.indicator.RefreshIndicatorDrawable;

/**
 * Pull-to-refresh container for one list child. Pulling the list down at its top moves it down
 * (half the finger distance, at most getTotalDragDistance()) over the frame indicator; released
 * past that distance it stays there, the indicator plays and the listener's onRefresh runs until
 * setRefreshing(false). Pulling needs both setEnabled(true) and setEnable(true).
 */
public class PullToRefreshView extends ViewGroup {

    /**
     * Drag limit in dp (120 dp is 360 px at density 3), finger-to-list ratio, and settle animation
     * length in ms.
     */
    private static final int DRAG_MAX_DISTANCE_DP = 120;
    private static final float DRAG_RATE = .5f;
    private static final int ANIMATE_DURATION = 300;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ImageView indicatorView;
    private final RefreshIndicatorDrawable indicator;
    private final int touchSlop;
    private final int totalDragDistance;
    private View target;
    private OnRefreshListener listener;
    /**
     * A second switch beside View's enabled state; both must be true for a pull to start.
     */
    private boolean enable = true;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialMotionY;
    private int currentOffsetTop;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        totalDragDistance = (int) (DRAG_MAX_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        indicatorView = new ImageView(context);
        indicator = new RefreshIndicatorDrawable(this);
        indicatorView.setImageDrawable(indicator);
        addView(indicatorView);
    }

    public int getTotalDragDistance() {
        return totalDragDistance;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Repeating the current state does nothing, so a listener that itself calls
     * setRefreshing(true) after a pull does not restart the indicator.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            indicator.start();
            animateOffsetTo(totalDragDistance);
        } else {
            indicator.stop();
            animateOffsetTo(0);
        }
    }

    /**
     * Picks the last child that is not the indicator and keeps it after the first lookup.
     */
    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != indicatorView) {
                    target = getChildAt(i);
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child, the indicator included, is measured to exactly the inner size.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        // The indicator fills the inner area behind the list and shows through the gap as the list
        // moves down.
        indicatorView.layout(left, top, right, bottom);
        if (getTarget() != null) {
            // Layout reapplies the current offset, so a relayout during a pull or a refresh does
            // not snap the list back.
            target.layout(left, top + currentOffsetTop, right, bottom + currentOffsetTop);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a list already at its top can be pulled, and not during a refresh; otherwise the
        // list handles the touch itself.
        if (!isEnabled() || !enable || refreshing || getTarget() == null || target.canScrollVertically(-1)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop starts a drag; upward moves never do.
                if (ev.getY() - initialMotionY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!beingDragged) {
            return super.onTouchEvent(ev);
        }
        // E.g. with a 360 px limit, a 500 px finger move gives 250 px of pull; the indicator gets
        // 250/360, about 0.69, and the list moves 250 px.
        float overscrollTop = (ev.getY() - initialMotionY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                indicator.onPull(Math.min(1f, Math.max(0f, overscrollTop / totalDragDistance)), overscrollTop > totalDragDistance);
                setOffsetTop((int) Math.max(0, Math.min(totalDragDistance, overscrollTop)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                // Uses the unclamped pull, so release must come after twice the limit in finger
                // travel, e.g. 720 px for a 360 px limit.
                if (overscrollTop >= totalDragDistance) {
                    // setRefreshing comes first, so the list is already settling at the limit and
                    // the indicator running when the listener starts its work.
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    // Resets the indicator's pull state before the list slides back.
                    indicator.onPull(0, false);
                    animateOffsetTo(0);
                }
                break;
        }
        return true;
    }

    /**
     * Starts from the current offset, so the motion continues from wherever a drag or an earlier
     * animation left the list.
     */
    private void animateOffsetTo(int offset) {
        ValueAnimator animator = ValueAnimator.ofInt(currentOffsetTop, offset);
        animator.setDuration(ANIMATE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetTop((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffsetTop(int offset) {
        if (getTarget() == null) {
            return;
        }
        // Moves by the difference only, because offsetTopAndBottom shifts the view relative to
        // where it is now.
        target.offsetTopAndBottom(offset - currentOffsetTop);
        currentOffsetTop = offset;
        // The indicator follows every offset change, whether it comes from the finger or from an
        // animation.
        indicator.onStep(offset);
    }
}
