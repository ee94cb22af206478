/*
 * Connection events and text payloads forwarded from a MeShowSocket.
 */
package com.galmeto.basic.ws.socket;

public interface IWebSocketListener {
    void onOpen();
    void onClose(int code, String reason, boolean remote);
    void onError(Exception e);
    void onMessage(String s);
}
