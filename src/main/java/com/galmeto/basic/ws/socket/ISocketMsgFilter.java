/*
 * A pre-listener hook: returning true from onAccept consumes the message.
 */
package com.galmeto.basic.ws.socket;

import org.json.JSONObject;

public interface ISocketMsgFilter {
    boolean onAccept(int msgTag, JSONObject jo);
}
