/*
 * Wraps a custom SDK message whose first element holds URL-encoded JSON with a nested goto object.
 * The constructor parses it fully into type, title, param, url and highlighter from goto, plus the
 * outer message text, logging each value as it is read. getSummary returns that message text, and
 * the getters expose the goto fields. Unlike CustomMessage, each payload is parsed as a goto
 * payload and no kind is tracked.
 */
package com.galmeto.bangim.message;

import com.galmeto.bangim.util.Logger;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessage extends BaseMessage {

    private String title;
    private String param;
    private String url;
    private String highlighter;
    private int type;
    private String messageText;
    private String logTag = SystemMessage.class.getSimpleName();

    public SystemMessage(TIMMessage message) {
        this.message = message;
        if (message.getElementCount() > 0) {
            TIMElem consElem = message.getElement(0);

            if (consElem instanceof TIMCustomElem) {
                byte[] data = ((TIMCustomElem) consElem).getData();

                try {
                    String dataStr = new String(data, "UTF-8");
                    // The data is decoded as UTF-8, then URL-decoded, then parsed. An invalid %
                    // escape makes URLDecoder throw IllegalArgumentException, which leaves the
                    // constructor because only encoding and JSON errors are caught.
                    JSONObject json = new JSONObject(URLDecoder.decode(dataStr, "UTF-8"));
                    Logger.info(logTag, "dataJson "+json);
                    // A missing or non-object goto makes the nested parse throw JSONException.
                    // That leaves type at 0 and every string field null, including messageText,
                    // since it is read afterwards, so getSummary then returns null.
                    String gotoStr = json.optString("goto");
                    Logger.info(logTag, "gotoStr "+gotoStr);
                    JSONObject gotoJson = new JSONObject(gotoStr);
                    type = gotoJson.optInt("type");
                    Logger.info(logTag, "type = " + type);
                    title = gotoJson.optString("title");
                    Logger.info(logTag, "title = " + title);
                    param = gotoJson.optString("param");
                    Logger.info(logTag, "params = " + param);
                    url = gotoJson.optString("url");
                    Logger.info(logTag, "url = " + url);
                    highlighter = gotoJson.optString("highlighter");
                    Logger.info(logTag, "highlighter = " + highlighter);
                    messageText = json.optString("message");
                    Logger.info(logTag, "msgStr = " + messageText);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger.error(logTag, "SystemMessage data decode :" + e.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error(logTag, "SystemMessage data JSONException :" + e.getMessage());
                }
            } else {
                Logger.error(logTag, "SystemMessage no TIMCustomElem");
            }
        } else {
            Logger.error(logTag, "SystemMessage no Elements");
        }
    }

    @Override
    public String getSummary() {
        return messageText;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getHighlighter() {
        return highlighter;
    }
}
