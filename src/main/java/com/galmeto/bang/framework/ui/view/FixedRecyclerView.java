/*
 * A RecyclerView subclass that adds only the two-argument constructor used by layout inflation.
 */
package com.galmeto.bang.framework.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView declared in the layouts of the room lists.
 */
public class FixedRecyclerView extends RecyclerView {

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
