/*
 * Base for parsers that read fields from one JSON message object given at construction. Subclasses
 * implement parse and release and use the protected getters, which never throw: a null object, a
 * missing key or a failed JSON conversion yields a default instead. The static getMessageType
 * reads the MsgTag field that MessageInThread uses to route each incoming message.
 */
package com.galmeto.basic.ws.parser;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser {
    public static final int PARSE_OK = 0;
    protected static final String MSG_TAG = "MsgTag";
    protected JSONObject jo;
    public BaseParser(JSONObject jo) {
        this.jo = jo;
    }

    /**
     * Reads MsgTag as a string and converts it to int, so "MsgTag":"7" gives 7. Returns -1 when jo
     * is null, the key is absent or getString fails.
     */
    public static int getMessageType(JSONObject jo) {
        int msgTag = -1;
        if (jo != null && jo.has(MSG_TAG)) {
            String msgTagStr = null;
            try {
                msgTagStr = jo.getString(MSG_TAG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (msgTagStr != null) {
                msgTag = Integer.parseInt(msgTagStr);
            }
        }
        return msgTag;
    }

    /**
     * 解析逻辑进行处理，即message的内容在此给出。
     */
    public abstract void parse();

    public abstract void release();

    /**
     * A default of -1 here cannot be told apart from a stored -1. getLong and getBoolean default
     * the same way, to -1 and false, and getString defaults to null.
     */
    protected int getInt(String key) {
        int re = -1;
        if (jo != null && jo.has(key)) {
            try {
                re = jo.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return re;
    }

    protected String getString(String key) {
        String re = null;
        if (jo != null && jo.has(key)) {
            try {
                re = jo.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return re;
    }

    protected long getLong(String key) {
        long re = -1;
        if (jo != null && jo.has(key)) {
            try {
                re = jo.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return re;
    }

    protected boolean getBoolean(String key) {
        boolean re = false;
        if (jo != null && jo.has(key)) {
            try {
                re = jo.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return re;
    }
}
