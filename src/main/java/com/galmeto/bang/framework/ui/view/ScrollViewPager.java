/*
 * A ViewPager subclass that adds only the constructor used by layout inflation.
 */
package com.galmeto.bang.framework.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager declared in the home layout; the tabs switch its pages.
 */
public class ScrollViewPager extends ViewPager {

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
