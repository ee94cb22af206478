/*
 * Keeps a weak reference to the last dialog reported as shown, so a static call can close it
 * without keeping the dialog in memory. setShowing must run before dismiss can act, and both
 * follow callbacks only delegate to dismiss.
 */
package com.galmeto.bang.framework.ui.view.pull2refresh.util;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * Static side of widget.LoadingDialog: closes the loading dialog on screen, if any, when a
 * follow request ends (dismiss, onFollowAdded, onFollowRemoved).
 */
public final class LoadingDialog {

    private static WeakReference<Dialog> showing;

    /**
     * Called by widget.LoadingDialog each time it is shown.
     */
    public static void setShowing(Dialog dialog) {
        showing = new WeakReference<Dialog>(dialog);
    }

    public static void dismiss() {
        // The reference is null before the first setShowing and empty after the dialog is
        // collected; both cases do nothing.
        Dialog dialog = showing != null ? showing.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void onFollowAdded() {
        dismiss();
    }

    public static void onFollowRemoved() {
        dismiss();
    }
}
