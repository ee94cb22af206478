/*
 * Single callback with no arguments and no result, so any block of work can be passed in.
 */
package com.galmeto.bang.framework.util;

/**
 * A deferred action, run by StatusBarHelper.runWhenReady.
 */
public interface ActionCallback {
    void onAction();
}
