/*
 * Base for message handlers: addTask calls doTask synchronously on the caller's thread, and
 * release and destroyThread are empty hooks.
 */
package com.galmeto.basic.ws.socket;

public abstract class MessageThread extends Thread {
    protected String TAG = "MessageThread";

    protected MessageThread() {
    }

    protected void release() {
    }

    protected abstract void doTask(String message);

    protected void destroyThread() {

    }

    protected void addTask(String msg) {
        doTask(msg);
    }
}
