/*
 * Builds its view tree in the constructor: a ScrollView holding a vertical layout, with the header
 * container above the content container. The header's resting height comes from
 * setHeaderLayoutParams and is stored. During a pull the header is resized from that height, and
 * on release a short animation returns it there. setHeaderLayoutParams must run before any pull,
 * because headerHeight stays 0 until then.
 */
package com.galmeto.bang.framework.widget.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scrolling page with a zoomable header: the header (zoom view under the header view) sits above
 * the content; pulling down at the top makes the header taller, and it shrinks back on release.
 */
public class PullToZoomScrollViewEx extends PullToZoomBase {

    private static final int RETURN_DURATION = 200;

    private final ScrollView scrollView;
    private final FrameLayout headerContainer;
    private final FrameLayout contentContainer;
    /**
     * Resting height in pixels, copied from the layout params. A MATCH_PARENT or WRAP_CONTENT
     * value would be stored as that negative constant, not as a size.
     */
    private int headerHeight;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scrollView = new ScrollView(context);
        LinearLayout rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(VERTICAL);
        headerContainer = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer);
        rootContainer.addView(contentContainer);
        scrollView.addView(rootContainer);
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        headerHeight = layoutParams.height;
        headerContainer.setLayoutParams(layoutParams);
    }

    public void setZoomView(View zoomView) {
        // Index 0 puts the zoom view at the bottom of the frame, so the header view draws over it
        // whichever of the two is added first.
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        contentContainer.removeAllViews();
        // Replaces any earlier content view.
        contentContainer.addView(contentView);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull can only start while the scroll view is at its very top.
        return scrollView.getScrollY() == 0;
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        // newScrollValue is zero or negative, so the header only grows. For example, a resting
        // height of 680 px and a value of -75 give 755 px.
        setHeaderHeight(headerHeight - newScrollValue);
    }

    @Override
    protected void smoothScrollToTop() {
        // Starts from the current height, wherever the pull left it. A release at 755 px animates
        // from 755 back to 680 over 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, headerHeight);
        animator.setDuration(RETURN_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        layoutParams.height = height;
        // Setting the params again requests a new layout pass with the changed height.
        headerContainer.setLayoutParams(layoutParams);
    }
}
