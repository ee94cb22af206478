// Stand-in for the obfuscated name of Gson (com.google.gson.Gson): a = fromJson; hands on to the
// real Gson.
package com.c.a;

import com.google.gson.Gson;

public class e_2 {
    private final Gson gson = new Gson();

    public <T> T a(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
