/*
 * Builds the JSON body for the signature request: fixed platform and "a" values, the channel
 * number, a FuncTag, the user id, the token and an "sv" signature.
 */
package com.galmeto.bangim.control;

import com.galmeto.bang.framework.config.ChannelConfig;
import com.galmeto.engine.utils.EncodeString;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParamBuilder {
    private static JSONObject buildBaseParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", 2);
            jsonObject.put("a", 10);
            jsonObject.put("c", Integer.parseInt(ChannelConfig.channel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String buildSignedParams(final long uid, final String token) {
        // Both here and in buildBaseParams the channel is parsed as an int, so a non-numeric
        // channel throws NumberFormatException.
        String channelKey = "c:" + Integer.parseInt(ChannelConfig.channel);
        int funcTag = 80010801;
        // Fields are joined as name:value with no separators, in name order, and the user id value
        // is left off and passed separately. For example, channel "5" and token "t" give
        // "a:10c:5FuncTag:80010801platform:2token:tuserId:".
        String key = "a:10"
                + channelKey
                + "FuncTag:" + funcTag
                +"platform:2"
                + "token:" + token
                + "userId:";

        String sign = EncodeString.EncodeMD5(key, String.valueOf(uid));
        JSONObject jsonObject = buildBaseParams();
        try {
            jsonObject.put("FuncTag", funcTag);
            jsonObject.put("userId", uid);
            jsonObject.put("token", token);
            jsonObject.put("sv", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
