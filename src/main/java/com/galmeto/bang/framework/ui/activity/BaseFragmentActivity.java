/*
 * Ties each activity to the app's event bus from onCreate to onDestroy. It also owns an
 * invalid-token handler and a KeyboardPopupWindow made on first use. onCreate registers with the
 * bus and builds the handler; onDestroy undoes both and dismisses the popup. Keyboard callbacks
 * added through showKeyboardPopup are kept by the popup's content layout.
 */
package com.galmeto.bang.framework.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galmeto.bang.framework.bus.EventBusHelper;
import com.galmeto.bang.framework.bus.EventWrapper;
import com.galmeto.bang.framework.widget.KeyboardPopupWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every activity: a logger, the bus events (onReceiver, on the main thread), the
 * invalid-token dialog, and keyboard show/hide callbacks.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    private TokenInvalidHandler tokenInvalidHandler;

    private KeyboardPopupWindow keyboardPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than at field initialisation and released in onDestroy, which relies
        // on onCreate having run.
        tokenInvalidHandler = new TokenInvalidHandler(this);
        EventBusHelper.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no bus event is delivered while the activity is being torn down.
        EventBusHelper.getInstance().unregister(this);
        tokenInvalidHandler.release();
        if (keyboardPopup != null) {
            keyboardPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Empty hook; subclasses override it to react to bus messages, which arrive on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiver(EventWrapper.MessageEvent messageEvent) {
    }

    /**
     * Registers callback for the keyboard: onProgress(height) when it shows, onComplete() when it
     * hides. The measuring window is shown once parent is attached to a window.
     */
    public void showKeyboardPopup(final View parent, ActionCallback callback) {
        // One popup per activity; each later call only adds another callback to it.
        if (keyboardPopup == null) {
            keyboardPopup = new KeyboardPopupWindow(this);
        }
        keyboardPopup.getContentLayout().addCallback(callback);
        // Posted so the popup is shown after parent is laid out; if parent still has no window
        // token by then, this call does not show the popup.
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (parent.getWindowToken() != null) {
                    keyboardPopup.show(parent);
                }
            }
        });
    }

    /**
     * Does nothing if no popup was ever made.
     */
    public void unregisterActionCallback(ActionCallback callback) {
        if (keyboardPopup != null) {
            keyboardPopup.getContentLayout().removeCallback(callback);
        }
    }
}
