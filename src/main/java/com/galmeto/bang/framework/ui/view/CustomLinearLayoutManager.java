/*
 * A LinearLayoutManager with the default vertical, top-to-bottom layout, built from a context
 * alone.
 */
package com.galmeto.bang.framework.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout of the room lists.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
}
