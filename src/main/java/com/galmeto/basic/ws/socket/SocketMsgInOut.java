/*
 * Manages one room's WebSocket connection, moving connectState through CONNECTING, CONNECTED,
 * CLOSED and RELEASE. initConnection tears down any previous socket, then opens a MeShowSocket
 * whose events arrive in socketListener. On open, the input and output message threads are created
 * and onSocketInCreated is fired. The BaseMessageListener is then told it is connected, and the
 * room login message is queued. Incoming text goes through the input thread and outgoing text
 * through the output thread, so both are dropped with a log line before open or after release.
 */
package com.galmeto.basic.ws.socket;

import android.content.Context;

import com.galmeto.basic.ws.util.Log;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.framing.CloseFrame;

public class SocketMsgInOut {

    /**
     * Values for the type argument of BaseMessageListener.onError(int, int); every call here
     * passes -1 as the error id.
     */
    public class ErrorType {
        public static final int SOCKET_INIT_FAILED = 1;
        public static final int ROOM_URL_NULL = 2;
        public static final int SEND_FAILED = 101;
        public static final int ON_CLOSE = 201;
    }

    /**
     * Connect timeout given to MeShowSocket, in the library's milliseconds.
     */
    public static final int SOCKET_TIMEOUT = 20000;
    protected String TAG = SocketMsgInOut.class.getSimpleName();
    protected Context mContext;
    protected MessageInThread mMsgInThread = null;
    protected MessageOutThread mMsgOutThread = null;
    protected MeShowSocket mSocket = null;
    protected CONNECT_STATE connectState = CONNECT_STATE.NONE;
    protected BaseMessageListener mSocketListener;
    protected Timer mTimer;
    SocketState mSocketState;
    private String wsStr;
    private long mRoomId;
    private int mRoomSource;
    private TimerTask mTimerTask;
    private IWebSocketListener socketListener = new IWebSocketListener() {
        @Override
        public void onOpen() {
            Log.i(TAG, "==========1202 onOpen");
            connectState = CONNECT_STATE.CONNECTED;
            // The input thread must exist before onSocketInCreated fires, because that callback
            // may call setRoomMsgFilter on it.
            mMsgInThread = new MessageInThread(mSocketListener);
            mMsgInThread.setName("MessageInThread:" + mRoomId);
            if (mSocketState != null) {
                mSocketState.onSocketInCreated();
            }
            mMsgOutThread = new MessageOutThread(mContext, mSocketListener, mSocket);
            mMsgOutThread.setName("MessageOutThread:" + mRoomId);

            mSocketListener.onConnected();
            // The login message is the first message queued on the new output thread; sendMessage
            // calls made before this point were dropped.
            String initMsg = mSocketListener.createLoginRoomMsg(mRoomId, mRoomSource);
            mMsgOutThread.addTask(initMsg);
        }

        @Override
        public void onMessage(String s) {
            Log.i(TAG, "message->" + s);
            if (mMsgInThread != null) {
                mMsgInThread.addTask(s);
            } else {
                Log.e(TAG, "mMsgInThread null");
            }

        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            connectState = CONNECT_STATE.CLOSED;
            if (mMsgInThread != null) {
                // Telling the input thread makes it discard messages that still arrive after
                // close.
                mMsgInThread.setSocketState(connectState);
            }
            Log.e(TAG, "918918onClose->(" + code + "," + reason + "," + remote + ")");
            // Anything but a normal close is reported as an error
            if (code != CloseFrame.NORMAL) {
                mSocketListener.onError(ErrorType.ON_CLOSE, -1);
            }
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, "onError:" + e);
            mSocketListener.onError(e);
        }
    };

    protected SocketMsgInOut() {
    }

    public SocketMsgInOut(Context context, long roomId, int roomSource, BaseMessageListener listener) {
        Log.i(TAG, "SocketMessageBase init");
        // The application context is kept so that the connection does not hold on to an Activity.
        mContext = context.getApplicationContext();
        mRoomId = roomId;
        mRoomSource = roomSource;
        mSocketListener = listener;

    }

    public boolean needReConnect() {
        return connectState == CONNECT_STATE.CLOSED;
    }

    public boolean isConnected() {
        return connectState == CONNECT_STATE.CONNECTED;
    }

    /**
     * release runs first: it detaches the socket's listener, drops the message threads and cancels
     * the timer. Only then is the socket closed and forgotten.
     */
    public void destroy() {
        release();
        if (mSocket != null) {
            mSocket.destroy();
        }
        mSocket = null;
    }

    public void release() {
        Log.i(TAG, "release");
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mSocket != null)
            mSocket.release();
        if (mMsgInThread != null)
            mMsgInThread.release();
        mMsgInThread = null;
        if (mMsgOutThread != null)
            mMsgOutThread.release();
        mMsgOutThread = null;
        if (mSocketListener != null)
            mSocketListener.onSocketRelease();
        // After release, neither isConnected nor needReConnect is true.
        connectState = CONNECT_STATE.RELEASE;
    }

    /**
     * 获取webSocket，给出监听接口，并连接webSocket
     */
    public void initConnection() {
        if (wsStr != null) {
            initConnection(wsStr);
        }
    }

    public void initConnection(String wsStr) {
        // destroy sets the state to RELEASE and calls onSocketRelease before onConnectStart, so a
        // reconnect reports both.
        destroy();
        mTimer = new Timer();
        this.wsStr = wsStr;
        Log.v(TAG, "initConnection " + wsStr);
        mSocketListener.onConnectStart();
        try {
            mSocket = new MeShowSocket(mContext, wsStr, SOCKET_TIMEOUT);
            Log.v(TAG, "==========1202 connecting..." + wsStr);
            mSocket.setWebSocketListener(socketListener);
            mSocket.connect();
            // connect() only starts the connection, so the state stays CONNECTING until the
            // handshake reply triggers onOpen.
            connectState = CONNECT_STATE.CONNECTING;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            mSocketListener.onError(ErrorType.SOCKET_INIT_FAILED, -1);
        } catch (Exception e) {
            e.printStackTrace();
            mSocketListener.onError(ErrorType.SOCKET_INIT_FAILED, -1);
        }
    }

    public void sendMessage(String msg) {
        Log.i(TAG, "sendMessage->" + msg);
        if (mMsgOutThread != null) {
            mMsgOutThread.addTask(msg);
        } else {
            Log.e(TAG, "mMsgOutThread null");
        }
    }

    public String getSocketUrl() {
        return wsStr;
    }

    /**
     * Requires mMsgInThread, which exists only between onOpen and release.
     */
    public void setRoomMsgFilter(ISocketMsgFilter msgFilter) {
        mMsgInThread.setRoomMessageFilter(msgFilter);
    }

    public void setSocketStateListener(SocketState socketState) {
        mSocketState = socketState;
    }

    public enum CONNECT_STATE {
        CONNECTING, CONNECTED, CLOSED, NONE, RELEASE
    }

    // 连接成功回调接口
    public interface SocketState {
        public void onSocketInCreated();
    }
}
