/*
 * Sends outgoing text over the socket as the queue base class hands each message to doTask, and
 * turns any send exception into a SEND_FAILED error with code -1 for the listener. release cuts
 * both links, so work that arrives afterwards does nothing.
 */
package com.galmeto.basic.ws.socket;

import android.content.Context;

import com.galmeto.basic.ws.util.Log;

/**
 * 消息输出队列. Like the in-thread, each task runs on the caller's thread: the message goes
 * straight to the socket, and a failed send is reported as SEND_FAILED.
 */
public class MessageOutThread extends MessageThread {
    private BaseMessageListener mRoomListener;
    private MeShowSocket mSocket;

    public MessageOutThread(Context context, BaseMessageListener listener, MeShowSocket socket) {
        TAG = "MessageOutThread";
        mRoomListener = listener;
        mSocket = socket;
    }

    @Override
    protected void doTask(String message) {
        Log.i(TAG, "doTask->" + message);
        // Messages after release, or null ones such as an unset heartbeat, are dropped.
        if (mSocket == null || message == null) {
            return;
        }
        try {
            mSocket.send(message);
        } catch (Exception e) {
            Log.e(TAG, "send failed:" + e);
            if (mRoomListener != null) {
                mRoomListener.onError(SocketMsgInOut.ErrorType.SEND_FAILED, -1);
            }
        }
    }

    @Override
    protected void release() {
        mSocket = null;
        mRoomListener = null;
    }
}
