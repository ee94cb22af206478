/*
 * Static helpers that build JSON message strings, each tagged with a numeric MsgTag: starting and
 * stopping a live session, entering a room with login and device data, and an empty object. Each
 * method catches JSON errors, prints them, and still returns the fields set so far.
 */
package com.galmeto.bang.push.message;

import com.galmeto.bang.framework.api.SettingManager;

import org.json.JSONObject;

public class MessageBuilder {
    public static String createStartLiveMsg(String liveId) {
        JSONObject object = new JSONObject();
        try {
            object.put("MsgTag", 10020106);
            object.put("screenType", 2);
            object.put("liveType", 2);
            object.put("liveId", liveId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public static String createStopLiveMsg() {
        JSONObject object = new JSONObject();
        try {
            object.put("MsgTag", 10020107);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Always returns {}, with no MsgTag.
     */
    public static String createEmptyMsg(boolean heartBeat) {
        JSONObject object = new JSONObject();
        return object.toString();
    }

    /**
     * User id and token come from the stored login result. If reading them throws, the catch keeps
     * the fields already put (tag, roomId, platform), and that partial object is still returned.
     */
    public static String createEnterRoomMsg(long roomId) {
        JSONObject object = new JSONObject();
        try {
            object.put("MsgTag", 10020101);
            object.put("roomId", roomId);
            object.put("platform", 2);
            object.put("userId", SettingManager.getInstance().getLoginResult().getUserId());
            object.put("token", SettingManager.getInstance().getLoginResult().getToken());
            object.put("appVersion", 10);
            object.put("deviceUId", SettingManager.getInstance().getDeviceUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
