/*
 * Socket message callback for one push room fragment. It reads the numeric MsgTag of each incoming
 * JSON object, parses the object into the bean for that tag, and passes the content to the
 * matching fragment method. Connection lifecycle events are only logged, and errors and exceptions
 * are ignored. Unknown tags, including the -1 returned for a missing tag, fall through the switch
 * with no effect.
 */
package com.galmeto.bang.push.message;

import com.galmeto.bang.framework.bean.RoomChatMessage;
import com.galmeto.bang.framework.bean.RoomSocketErrorMsg;
import com.galmeto.bang.framework.bean.RoomStatisticInfoMsg;
import com.galmeto.bang.framework.bean.RoomSystemMsg;
import com.galmeto.bang.framework.bean.RoomUserMsg;
import com.galmeto.bang.framework.bean.RoomUserShareMsg;
import com.galmeto.bang.framework.room.base.RoomMessageCallback;
import com.galmeto.bang.framework.util.JsonUtils;
import com.galmeto.bang.push.room.BasePushRoomFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMessageHandler implements RoomMessageCallback {
    Logger logger = LoggerFactory.getLogger(getClass ().getSimpleName());
    private BasePushRoomFragment room;

    /**
     * room may be null. Each case checks it before dispatching, but the message is still parsed.
     */
    public RoomMessageHandler(BasePushRoomFragment room) {
        this.room = room;
    }

    @Override
    public void onConnected() {
        logger.debug("onConnected");
    }

    @Override
    public void onConnectStart() {
        logger.debug("onConnectStart");
    }

    @Override
    public void onSocketRelease() {
        logger.debug("onSocketRelease");
    }

    @Override
    public void onError(int what, int extra) {

    }

    @Override
    public void onException(Exception e) {

    }

    @Override
    public void onMessage(JSONObject data) {

        // Most cases parse the whole object again into their bean through JsonUtils. The
        // user-count case instead reads userCount directly, and optInt yields 0 when that field is
        // absent.
        switch (getMsgTag(data)) {
            case 10020201: {
                RoomUserMsg msg = JsonUtils.fromJson(data.toString(), RoomUserMsg.class);
                if (null != room) room.onUserEnter(msg.getUser());
            }
            break;
            case 10020103: {
                RoomUserShareMsg msg = JsonUtils.fromJson(data.toString(), RoomUserShareMsg.class);
                if (null != room) room.onUserShared(msg.getUser());
            }
            break;
            case 10020102: {
                RoomChatMessage msg = JsonUtils.fromJson(data.toString(), RoomChatMessage.class);
                if (null != room) room.onChatMessage(msg);
            }
            break;
            case 10020301: {
                RoomSystemMsg msg = JsonUtils.fromJson(data.toString(), RoomSystemMsg.class);
                if (null != room) room.onSystemMessage(msg.getContent());
            }
            break;
            case 10020205: {
                RoomStatisticInfoMsg msg = JsonUtils.fromJson(data.toString(), RoomStatisticInfoMsg.class);
                if (null != room) room.onStatisticInfo(msg);
            }
            break;
            case 10020203: {
                int count = data.optInt("userCount");
                if (null != room) room.onUserCountChanged(count);
            }
            break;
            case 10020303:{
                RoomSocketErrorMsg msg = JsonUtils.fromJson(data.toString(), RoomSocketErrorMsg.class);
                if (null != room) room.onSocketError(msg.getErrCode());
            }
            break;
        }
    }

    /**
     * On Android's org.json, getString turns a numeric value into its text, so both 10020102 and
     * "10020102" give 10020102. A null object or a missing tag gives -1. A non-integer tag such as
     * "abc" makes parseInt throw NumberFormatException to the caller.
     */
    public static int getMsgTag(JSONObject jsonObject) {
        String msgTag;
        if (null == jsonObject || !jsonObject.has("MsgTag")) {
            msgTag = null;
        } else {
            try {
                msgTag = jsonObject.getString("MsgTag");
            } catch (JSONException e) {
                e.printStackTrace();
                msgTag = null;
            }
        }
        if (null != msgTag) {
            return Integer.parseInt(msgTag);
        } else {
            return -1;
        }
    }
}
