/*
 * Turns each scroll callback into at most one of four hooks, all of which are empty by default.
 */
package com.galmeto.bang.framework.ui.view;

import android.support.v7.widget.RecyclerView;

/**
 * Reports where a vertical list is: at the top, at the bottom, or moving up (content moves up,
 * towards the end) or down in between. Subclasses override the hooks they need.
 */
public class ScrollStateListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Order matters: a list that cannot scroll either way reports top, and a move at either
        // end reports that end rather than its direction.
        if (!recyclerView.canScrollVertically(-1)) {
            onReachTop();
        } else if (!recyclerView.canScrollVertically(1)) {
            onReachBottom();
        } else if (dy > 0) {
            onScrollUp();
        } else if (dy < 0) {
            onScrollDown();
        }
    }

    public void onScrollUp() {
    }

    public void onScrollDown() {
    }

    public void onReachTop() {
    }

    public void onReachBottom() {
    }
}
