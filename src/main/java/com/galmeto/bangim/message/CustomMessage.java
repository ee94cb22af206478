/*
 * Wraps a custom SDK message whose first element carries URL-encoded JSON, decoding it once in the
 * constructor and classifying it by kind. Kind is 1 when a goto object is present, 2 when both
 * pushMsgType and giftName are present, and 0 otherwise. getSummary then picks the gift string,
 * the parsed message text or the unsupported string according to kind. Decoding or parse failures
 * are printed, and kind and the fields keep whatever values they held at that point.
 */
package com.galmeto.bangim.message;

import com.galmeto.bangim.AppContext;
import com.galmeto.bangim.R;
import com.galmeto.bangim.util.Logger;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMessage extends BaseMessage {
    private String title;
    private String param;
    private int type;
    private String url;
    private String highlighter;
    private String messageText;
    /**
     * 0 means unrecognised, 1 a goto payload and 2 a gift push. A payload holding both goto and
     * the gift keys ends as 2, because that check runs second.
     */
    private int kind = 0;
    private JSONObject json;

    public CustomMessage(TIMMessage message) {
        this.message = message;
        if (message.getElementCount() > 0) {
            TIMElem consElem = message.getElement(0);

            if (consElem instanceof TIMCustomElem) {
                byte[] data = ((TIMCustomElem) consElem).getData();

                try {
                    String dataStr = new String(data, "UTF-8");
                    // The bytes are read as UTF-8 and then URL-decoded before JSON parsing. A
                    // malformed % escape makes URLDecoder throw IllegalArgumentException, which is
                    // caught below.
                    json = new JSONObject(URLDecoder.decode(dataStr, "UTF-8"));
                    Logger.info(tag, "dataJson " + json);

                    if (json.has("goto")) {
                        kind = 1;
                        parseGoto(json);
                    }
                    if (json.has("pushMsgType") && json.has("giftName")) {
                        kind = 2;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.error(tag, "CustomMessage no TIMCustomElem");
            }
        } else {
            Logger.error(tag, "CustomMessage no Elements");
        }
    }

    private void parseGoto(JSONObject json) {
        try {
            // goto holds a nested JSON string that is parsed on its own, while the message text is
            // read from the outer object.
            String gotoStr = json.optString("goto");
            JSONObject gotoJson = new JSONObject(gotoStr);
            type = gotoJson.optInt("type");
            title = gotoJson.optString("title");
            param = gotoJson.optString("param");
            url = gotoJson.optString("url");
            highlighter = gotoJson.optString("highlighter");
            messageText = json.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getKind() {
        return kind;
    }

    @Override
    public String getSummary() {
        if (2 == kind) {
            return AppContext.getContext().getString(R.string.summary_gift);
        } else if(1 == kind) {
            return messageText;
        }
        return AppContext.getContext().getString(R.string.kk_im_not_support);
    }
}
