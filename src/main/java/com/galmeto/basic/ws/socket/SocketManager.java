/*
 * Facade that owns at most one SocketMsgInOut for a room and exposes connect, send, reconnect and
 * teardown as chainable calls. A filter may be added before the connection exists. It is then
 * stored and applied from the onSocketInCreated callback, which SocketMsgInOut fires once its
 * input thread exists. That callback then forwards to any state listener set here. The context
 * must be set, by the constructor or by init, before connect.
 */
package com.galmeto.basic.ws.socket;

import android.content.Context;
import android.text.TextUtils;

public class SocketManager {
    private Context mContext;
    SocketMsgInOut mMsgInOut;
    /**
     * Deferred filter setup, run on each onSocketInCreated of connections created by connect.
     */
    IAction addFilterAction;
    private ISocketMsgFilter mSocketFilter;
    private SocketMsgInOut.SocketState mSocketState;

    public SocketManager setSocketStateListener(SocketMsgInOut.SocketState socketState) {
        mSocketState = socketState;
        return this;
    }

    public SocketManager() {

    }

    public SocketManager(Context context) {
        mContext = context;
    }

    public SocketManager init(Context context) {
        mContext = context;
        return this;
    }

    public SocketManager sendMessage(String message) {
        if (mMsgInOut != null) {
            mMsgInOut.sendMessage(message);
        }

        return this;
    }

    public boolean isConnected() {
        return mMsgInOut != null && mMsgInOut.isConnected();
    }

    /**
     * Does nothing for roomId <= 0. When already connected, wsStr and listener are ignored. In any
     * other state, including CONNECTING, the current SocketMsgInOut is destroyed and a new one
     * replaces it.
     */
    public SocketManager connect(long roomId, int roomSource, String wsStr, BaseMessageListener listener) {
        if (roomId > 0) {
            if (mMsgInOut != null && mMsgInOut.isConnected()) {
                if (mMsgInOut.needReConnect()) {
                    mMsgInOut.initConnection();
                }
            } else {
                destroy();
                mMsgInOut = new SocketMsgInOut(mContext, roomId, roomSource, listener);
                // The wrapper runs any pending filter action first, then the caller's state
                // listener. It is attached before initConnection so that the first open is not
                // missed.
                mMsgInOut.setSocketStateListener(new SocketMsgInOut.SocketState() {
                    @Override
                    public void onSocketInCreated() {
                        if (addFilterAction != null) {
                            addFilterAction.execute();
                        }

                        if (mSocketState != null) {
                            mSocketState.onSocketInCreated();
                        }
                    }
                });
                mMsgInOut.initConnection(wsStr);
            }
        }
        return this;
    }

    /**
     * Assumes mMsgInOut is not null. With true it reconnects only from CLOSED. With false it
     * always reconnects to the last URL, which does nothing if no URL was ever given.
     */
    public SocketManager reConnect(boolean needReConnect) {
        if (needReConnect) {
            if (mMsgInOut.needReConnect()) {
                mMsgInOut.initConnection();
            }
        } else {
            mMsgInOut.initConnection();
        }
        return this;
    }

    public boolean hasSocketUrl() {
        return mMsgInOut != null && !TextUtils.isEmpty(mMsgInOut.getSocketUrl());
    }

    /**
     * Only the first filter passed is kept; later calls reapply that same filter.
     */
    public SocketManager addFilter(ISocketMsgFilter socketFilter) {
        if (mSocketFilter == null) {
            mSocketFilter = socketFilter;
        }
        // 在mMsgInOut创建后完成Filter设置
        if (mMsgInOut != null && mMsgInOut.isConnected()) {
            mMsgInOut.setRoomMsgFilter(mSocketFilter);
        } else {
            addFilterAction = new IAction() {
                @Override
                public void execute() {
                    mMsgInOut.setRoomMsgFilter(mSocketFilter);
                }
            };
        }

        return this;
    }

    public void onResume() {
        if (mMsgInOut != null && mMsgInOut.needReConnect()) {
            reConnect(true);
        }
    }

    /**
     * destroy drops the connection object. release only tears down its threads and timer and keeps
     * the object for a later reConnect.
     */
    public void destroy() {
        if (mMsgInOut != null) {
            mMsgInOut.destroy();
            mMsgInOut = null;
        }
    }

    public void release() {
        if (mMsgInOut != null) {
            mMsgInOut.release();
        }
    }

    interface IAction {
        void execute();
    }
}
