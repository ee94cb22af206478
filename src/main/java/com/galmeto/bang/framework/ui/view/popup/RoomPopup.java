/*
 * Shows a PopupWindow over an anchor view, taking its view, size, y offset, animation and
 * background from a PopupContent. setContent() builds a new focusable window each time and must
 * come before showAtGravity(). Touches the window dispatches go to the optional TouchListener,
 * with y shifted by the content's touch offset. Closing the window notifies dismissListener and
 * then calls release(), which calls the content's onRelease() and clears the content and both
 * listeners, so the next show needs setContent() again.
 */
package com.galmeto.bang.framework.ui.view.popup;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoomPopup {

    /**
     * Its return value becomes the interceptor's result, so returning true consumes the event
     * before the window handles it.
     */
    public interface TouchListener {
        boolean onTouchEvent(int actionMasked, float x, float y);
    }
    protected PopupContent content;
    protected TouchListener touchListener;
    protected PopupWindow popupWindow;
    protected OnDismissListener dismissListener;
    protected View anchorView;
    private final String tag = "RoomPoper";

    private Logger logger = LoggerFactory.getLogger(RoomPopup.class);

    private String pendingText;

    public RoomPopup(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setContent(PopupContent content) {
        // Dismissing first runs the old window's dismiss handling, which releases the old content
        // before the field is replaced.
        if (isShowing()) {
            dismiss();
        }

        this.content = content;

        // The true argument makes the window focusable; width and height are the content's values,
        // such as layout MATCH_PARENT or WRAP_CONTENT.
        popupWindow = new PopupWindow(content.createView(), content.getWidth(), content.getHeight(), true);
        // Forward touches to the touch listener, shifting y by the content's touch offset
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                logger.debug(tag, "mPopupWindow onTouch x=" + event.getX() + ",y=" + event.getY() + "  " + event.getAction());
                boolean res = false;
                // Only raw action values up to ACTION_OUTSIDE (DOWN, UP, MOVE, CANCEL, OUTSIDE)
                // pass; pointer actions and values carrying a pointer index are larger and get
                // false. Example: touch offset 20 turns y 100 into 120.
                if (RoomPopup.this.content != null && touchListener != null && event.getAction() <= MotionEvent.ACTION_OUTSIDE) {
                    float touchOffset = RoomPopup.this.content.getTouchOffset();
                    res = touchListener.onTouchEvent(event.getAction(), event.getX(), event.getY() + touchOffset);
                    logger.debug(tag, "res = " + res + ",y==" + RoomPopup.this.content.getTouchOffset());
                }
                return res;
            }
        });
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                // Runs after the listener, so the listener can still read the content through
                // getContent().
                release();
            }
        });

        popupWindow.setAnimationStyle(content.getAnimationStyle());
        popupWindow.setBackgroundDrawable(content.getBackground());
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
    }

    protected void onShown() {
        if (!TextUtils.isEmpty(pendingText)) {
          
        }
    }

    protected void onDismissed() {
        if (!TextUtils.isEmpty(pendingText)) {

        }
    }


    public PopupContent getContent() {
        return content;
    }

    public void showAtGravity(int gravity) {
        // Does nothing until setContent() has built a window.
        if (anchorView == null || content == null || popupWindow == null) {
            return;
        }
        popupWindow.showAtLocation(anchorView, gravity, 0, content.getYOffset());
        onShown();
    }

    /**
     * The guard makes onRelease() run once per content. The window object is kept, so isShowing()
     * and dismiss() still work, while showAtGravity() returns early until setContent() runs again.
     */
    public void release() {
        if (popupWindow != null && content != null) {
            content.onRelease();
            onDismissed();
            content = null;
        }
        dismissListener = null;
        touchListener = null;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Applies only to the current window. The next setContent() creates a new one, so call this again
     * after it.
     */
    public void setSoftInputMode(int softInputMode) {
        if (popupWindow != null) {
            popupWindow.setSoftInputMode(softInputMode);
        }
    }

    /**
     * Like setSoftInputMode(), this reaches only the window that exists at the call.
     */
    public void setInputMethodMode(int inputMethodMode) {
        if (popupWindow != null) {
            popupWindow.setInputMethodMode(inputMethodMode);
        }
    }

}
