/*
 * Callback contract for reporting integer progress updates and a final completion signal.
 */
package com.galmeto.bang.framework.ui.activity;

public interface ActionCallback {
    void onComplete();

    void onProgress(int progress);
}
