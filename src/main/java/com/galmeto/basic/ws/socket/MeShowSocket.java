/*
 * WebSocket client that reads Pomelo-style packages from binary frames and forwards events and
 * decoded text to one IWebSocketListener. When the socket opens it sends a handshake carrying the
 * cached protos version. The listener's onOpen fires only after the server's handshake reply is
 * handled. Protobuf bodies are turned into text through the shared ProtoBuf instance, using protos
 * taken from the cache or from that reply.
 */
package com.galmeto.basic.ws.socket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmeto.basic.pomelo.exception.PomeloException;
import com.galmeto.basic.pomelo.protobuf.ProtoBuf;
import com.galmeto.basic.pomelo.protocol.PomeloMessage;
import com.galmeto.basic.pomelo.protocol.PomeloPackage;
import com.galmeto.basic.pomelo.utils.json.JSONException;
import com.galmeto.basic.pomelo.utils.json.JSONObject;
import com.galmeto.basic.ws.util.FileUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class MeShowSocket extends WebSocketClient {
    private String TAG = getClass().getSimpleName();
    private FileUtil fileUtil;
    private Context mContext;
    private IWebSocketListener mListener;

    /**
     * Only this constructor sets mContext and fileUtil, which verifyProtos and handleHandShake
     * rely on. The timeout is handed to WebSocketClient as its connect timeout.
     */
    public MeShowSocket(Context context, String url, int timeoutConnection) throws URISyntaxException {
        super(new URI(url), new Draft_17(), null, timeoutConnection);
        mContext = context;
        fileUtil = new FileUtil();
    }

    public MeShowSocket(String url) throws URISyntaxException {
        super(new URI(url));
    }

    public void setWebSocketListener(IWebSocketListener listener) {
        mListener = listener;
    }

    /**
     * The listener is cleared before close, so the resulting onClose and any later frames are not
     * forwarded.
     */
    public void destroy() {
        mListener = null;
        close();
    }
    @Override
    public void onMessage(String message) {
        Log.e(TAG, "文本帧-->" + message);
        if (mListener != null) mListener.onMessage(message);
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        try {
            PomeloPackage.Package pkg = PomeloPackage.decode(bytes.array());
            // Package types other than 1, 2 and 4 are ignored. Decode and charset failures are
            // only logged, so a bad frame is dropped without closing the socket.
            int type = pkg.getType();
            // 1: handshake, 2: plain text body, 4: protobuf-encoded message
            if (type == 1) {
                String res = new String(pkg.getBody(), "utf-8");
                handleHandShake(res);
            } else if (type == 2) {
                String res = new String(pkg.getBody(), "utf-8");
                if (mListener != null) mListener.onMessage(res);
            } else if (type == 4) {
                PomeloMessage.Message message = PomeloMessage.decode(pkg.getBody());
                ProtoBuf protoBuf = ProtoBuf.getInstance();
                String res = protoBuf.decode(message.getRoute(), message.getBody());
                Log.e(TAG, "Binary帧-->" + res);
                if (mListener != null) mListener.onMessage(res);
            }
        } catch (PomeloException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception ex) {
        if (mListener != null) mListener.onError(ex);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        // The listener is not told here; its onOpen comes from handleHandShake after the server
        // replies.
        verifyProtos();

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        if (mListener != null) mListener.onClose(code, reason, remote);
    }

    public void release() {
        if (mListener != null) mListener = null;
    }

    /**
     * protos解析与文件读写
     */
    private void handleHandShake(String res) {
        Log.e(TAG, res);
        try {
            JSONObject resJO = new JSONObject(res);
            // Protos are replaced, and the whole reply cached, only for code 200 with a protos
            // field. Any other reply that parses still counts as open and keeps the protos loaded
            // in verifyProtos.
            if (resJO.optInt("code") == 200) {
                if (resJO.has("protos")) {
                    ProtoBuf.getInstance().setDecodeProtos(resJO.getJSONObject("protos"));
                    fileUtil.writeProtos(res);
                }
            }
            if (mListener != null) {
                mListener.onOpen();
            }
        } catch (JSONException e) {
            // A handshake reply that cannot be parsed closes the socket before the error is
            // reported.
            e.printStackTrace();
            close();
            if (mListener != null) {
                mListener.onError(e);
            }
        }
    }

    /**
     * With no cached handshake text the version sent is "0". Otherwise the cached version is sent
     * and the cached protos are loaded, so protobuf frames decode even if the reply carries no new
     * protos. A cache without valid JSON or without a version field throws before send, so no
     * handshake goes out.
     */
    private void verifyProtos() {
        String handShakeTxt = fileUtil.readProtos(mContext);
        if (TextUtils.isEmpty(handShakeTxt)) {
            sendHandShakeMsg("0");
        } else {
            try {
                JSONObject resJO = new JSONObject(handShakeTxt);
                String version = resJO.getString("version");
                sendHandShakeMsg(version);
                ProtoBuf.getInstance().setDecodeProtos(resJO.getJSONObject("protos"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendHandShakeMsg(String version) {
        JSONObject json = new JSONObject();
        try {
            json.put("MsgTag", 10020100);
            json.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "handshake-->" + json.toString());
        send(json.toString());
    }
}
