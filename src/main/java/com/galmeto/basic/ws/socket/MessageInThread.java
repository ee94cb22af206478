/*
 * Handles each incoming text message for a room. A message is dropped once the socket is marked
 * closed. Otherwise it is parsed as JSON, its MsgTag is read, and it is offered to an optional
 * filter before being passed to the BaseMessageListener. The work runs on whatever thread calls
 * addTask, since MessageThread runs doTask directly.
 */
package com.galmeto.basic.ws.socket;

import android.os.Process;

import com.galmeto.basic.ws.parser.BaseParser;
import com.galmeto.basic.ws.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息输入队列
 */
public class MessageInThread extends MessageThread {
    BaseMessageListener mRoomListener;
    private ISocketMsgFilter mBaseRoomMessageFilter;
    /**
     * Starts as CONNECTED. SocketMsgInOut sets it to CLOSED in onClose, and after that doTask
     * discards every message.
     */
    private SocketMsgInOut.CONNECT_STATE socketState = SocketMsgInOut.CONNECT_STATE.CONNECTED;

    public MessageInThread(BaseMessageListener listener) {
        TAG = "MessageInThread";
        mRoomListener = listener;
    }

    public void setRoomMessageFilter(ISocketMsgFilter filter) {
        mBaseRoomMessageFilter = filter;
    }


    @Override
    protected void doTask(String message) {
        Log.i(TAG, "doTask->" + message);
        if (socketState == SocketMsgInOut.CONNECT_STATE.CLOSED) {
            return;
        }
        // Lowers the priority of the thread currently running doTask, which is the caller of
        // addTask.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        JSONObject jo = null;
        try {
            jo = new JSONObject(message);
        } catch (JSONException e) {
            Log.e(TAG, "JSONObject format error:" + e.getMessage());
            e.printStackTrace();
        }
        if (jo == null) {
            // ! 如果原message就不是json格式，上面就转不了json，jo必定为null
            Log.e(TAG, "what msg ?!! " + "->" + message);
            return;
        }
        // A message without MsgTag still reaches the filter and the listener, with tag -1.
        int msgTag = BaseParser.getMessageType(jo);
        Log.i(TAG, "msgTag->" + msgTag);
        if (mBaseRoomMessageFilter != null) {
            boolean consumed = mBaseRoomMessageFilter.onAccept(msgTag, jo);
            if (consumed) {
                return;
            }
        }

        if (mRoomListener == null) {
            return;
        }
        mRoomListener.onMessage(jo);

    }

    public void setSocketState(SocketMsgInOut.CONNECT_STATE socketState) {
        this.socketState = socketState;
    }

    public interface IAction<T extends BaseParser> {
        void execute(BaseMessageListener manager, T t);
    }


}
