/*
 * Turns room socket events into calls on a BaseRoomFragment. Connect-start, connected and error
 * events go straight to fragment hooks. Each incoming JSON message is routed by its numeric
 * MsgTag, parsed with JsonUtils into the matching bean and passed to a single fragment method.
 * Parsing happens before the null check on fragment, and a null fragment skips only the call.
 * Unlisted tags, and messages without a MsgTag (which give -1), fall through the switch and are
 * ignored.
 */
package com.galmeto.bang.room;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.framework.bean.RoomAttentionMsg;
import com.galmeto.bang.framework.bean.RoomChatMessage;
import com.galmeto.bang.framework.bean.RoomSocketErrorMsg;
import com.galmeto.bang.framework.bean.RoomSystemMsg;
import com.galmeto.bang.framework.bean.RoomUserMsg;
import com.galmeto.bang.framework.bean.RoomUserShareMsg;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.room.bean.RoomModeBean;
import com.galmeto.bang.framework.util.JsonUtils;
import com.galmeto.basic.ws.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomMessageListener implements RoomMessageCallback {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(RoomMessageListener.class);

    protected BaseRoomFragment fragment;
    protected long userId;

    public RoomMessageListener(BaseRoomFragment fragment) {
        this.fragment = fragment;
        // The signed-in user's id is read at construction. (The room's own getUserId is Android's
        // user id, which this is not.)
        this.userId = SettingManager.getInstance().getLoginResult().getUserId();
    }

    @Override
    public void onConnected() {
        Log.v("BangMessageInListener", ">>onConnected");
        if (fragment != null) {
            fragment.onSocketConnected();
        }
    }

    @Override
    public void onConnectStart() {
        if (fragment != null) {
            fragment.onSocketConnectStart();
        }
    }

    @Override
    public void onSocketRelease() {

    }

    @Override
    public void onError(int errorCode, int type) {
        // The error code and type are not passed on. Like onException, this only tells the
        // fragment that a socket error happened.
        if (fragment != null) {
            fragment.onSocketError();
        }
    }

    @Override
    public void onException(Exception e) {
        if (fragment != null) {
            fragment.onSocketError();
        }
    }

    @Override
    public void onMessage(JSONObject message) {
        final int msgTag = parseMsgTag(message);
        Log.d("onMessage msgTag->", msgTag + "," + message.toString());
        switch (msgTag) {
            // Both mode tags call onKeyboardChanged with the live type and whether screenType
            // equals 1; for example, screenType 2 passes false.
            case 10020101:
            case 10020204:
                RoomModeBean modeMsg = JsonUtils.fromJson(
                        message.toString(), RoomModeBean.class);
                if (fragment != null) {
                    fragment.onKeyboardChanged(modeMsg.getLiveType(),
                            modeMsg.getScreenType() == 1);
                }
                break;

            case 10020102: // 聊天消息
                RoomChatMessage chat = JsonUtils.fromJson(
                        message.toString(),
                        RoomChatMessage.class);
                if (fragment != null) {
                    fragment.onChatMessage(chat);
                }
                break;

            case 10020103: // 分享消息
                RoomUserShareMsg userShare = JsonUtils.fromJson(
                        message.toString(),
                        RoomUserShareMsg.class);
                if (fragment != null) {
                    // For share, attention and enter messages, only the user part of the bean
                    // reaches the fragment.
                    fragment.onUserShared(userShare.getUser());
                }
                break;

            case 10020104: // 关注消息
                RoomAttentionMsg attention = JsonUtils.fromJson(
                        message.toString(),
                        RoomAttentionMsg.class);
                if (fragment != null) {
                    fragment.onUserAttention(attention.getUser());
                }
                break;

            case 10020201: // 进场消息
                RoomUserMsg userEnter = JsonUtils.fromJson(message.toString(),
                        RoomUserMsg.class);
                if (fragment != null) {
                    fragment.onUserEntered(userEnter.getUser());
                }
                break;

            case 10020203: // 在线人数
                // Read directly from the JSON without a bean. With org.json's optInt, a missing or
                // non-numeric userCount becomes 0.
                int onlineUsers = message.optInt("userCount");
                if (fragment != null) {
                    fragment.onUserCountChanged(onlineUsers);
                }
                break;

            case 10020301: // 系统消息
                RoomSystemMsg msg = JsonUtils.fromJson(message.toString(), RoomSystemMsg.class);
                if (fragment != null) {
                    fragment.onSystemMessage(msg.getContent());
                }
                break;

            case 10020303: // 系统错误
                RoomSocketErrorMsg errorMsg = JsonUtils.fromJson(message.toString(), RoomSocketErrorMsg.class);
                if (fragment != null) {
                    // Only the numeric error code is passed on to the fragment.
                    fragment.onErrorCode(errorMsg.getErrCode());
                }
                break;
        }
    }

    /**
     * 解析消息标签
     */
    public static int parseMsgTag(JSONObject jsonMessage) {
        int result = -1;
        if (jsonMessage != null) {
            if (jsonMessage.has("MsgTag")) {
                String type = null;
                try {
                    type = jsonMessage.getString("MsgTag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (type != null) {
                    result = Integer.parseInt(type);
                }
            }
        }
        return result;
    }
}
