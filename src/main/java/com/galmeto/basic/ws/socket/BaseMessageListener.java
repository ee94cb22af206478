/*
 * Callbacks for a room connection's lifecycle and errors, for building the heartbeat and room
 * login messages, and for receiving parsed incoming JSON.
 */
package com.galmeto.basic.ws.socket;

import org.json.JSONObject;

public interface BaseMessageListener {
    public void onConnectStart();
    public void onConnected();
    public void onError(int type, int errorId);
    public void onError(Exception e);
    public void onSocketRelease();
    public String createHeartbeatMsg();
    public String createLoginRoomMsg(long roomId, int roomSource);
    public void onMessage(JSONObject jo);
}
