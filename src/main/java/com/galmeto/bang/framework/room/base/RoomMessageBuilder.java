/*
 * Builds the JSON text sent over the room socket, one static method per message, each tagged with
 * its own MsgTag value. Errors while filling a message are printed, and the partly filled object
 * is still serialised.
 */
package com.galmeto.bang.framework.room.base;

import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.basic.ws.util.Log;

import org.json.JSONObject;

public class RoomMessageBuilder {
    public static String createLoginRoomMsg(long roomId){
        JSONObject json = new JSONObject();
        try {
            json.put("MsgTag", 10020101);
            json.put("roomId", roomId);
            json.put("platform", 2);
            // If this lookup throws, the catch leaves only MsgTag, roomId and platform in the
            // output.
            json.put("userId", SettingManager.getInstance().getLoginResult().getUserId());
            json.put("token", SettingManager.getInstance().getLoginResult().getToken());
            json.put("appVersion", 10);
            json.put("deviceUId", SettingManager.getInstance().getDeviceUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("createLoginRoomMsg", "msg:" + json.toString());
        return json.toString();
    }

    public static String createChatMsg(String content){
        JSONObject json = new JSONObject();
        try {
            json.put("MsgTag", 10020102);
            // A null content leaves the content key out, since JSONObject.put with a null value
            // removes the key.
            json.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String createShareMsg(String shareCode){
        JSONObject json = new JSONObject();
        try {
            json.put("MsgTag", 10020103);
            json.put("shareCode", shareCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String createHeartbeatMsg(){
        JSONObject json = new JSONObject();
        try {
            json.put("MsgTag", 10020104);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
