/*
 * Shows a KeyboardPopLayout in a PopupWindow that sits at the bottom of the screen above the soft
 * keyboard. show() and dismiss() call the layout's onShow and onDismiss hooks before the window is
 * shown or closed, and show() does nothing while the window is already showing.
 */
package com.galmeto.bang.framework.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galmeto.bang.framework.ui.view.KeyboardPopLayout;

/**
 * 软键盘弹框.
 */
public class KeyboardPopupWindow extends PopupWindow {

    KeyboardPopLayout contentLayout;

    @Override
    public View getContentView() {
        return getContentLayout();
    }

    public KeyboardPopupWindow(Activity activity) {
        // Width 0 and full height, not focusable; the content must be a KeyboardPopLayout because
        // the next constructor casts it.
        this(new KeyboardPopLayout(activity), 0, ViewGroup.LayoutParams.MATCH_PARENT, false);
    }

    public KeyboardPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        contentLayout = (KeyboardPopLayout) contentView;

        this.setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // INPUT_METHOD_NEEDED together with ADJUST_RESIZE keeps the soft keyboard up and resizes
        // the window content around it.
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setOutsideTouchable(false);
    }

    public KeyboardPopLayout getContentLayout() {
        return contentLayout;
    }

    public void show(View parent) {
        if (isShowing())
            return;
        contentLayout.onShow();
        // The y offset is the negative of the layout's current height, measured from the bottom
        // edge.
        super.showAtLocation(parent, Gravity.BOTTOM, 0, -contentLayout.getHeight());
    }

    @Override
    public void dismiss() {

        // The layout is notified before the window is closed.
        contentLayout.onDismiss();

        super.dismiss();
    }

}
