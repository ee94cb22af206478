/*
 * One Gson instance, shared by all calls, maps JSON text onto the given class.
 */
package com.galmeto.bang.framework.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * Fills the fields of cls by JSON key name.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
