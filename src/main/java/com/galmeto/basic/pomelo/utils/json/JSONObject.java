/*
 * Wraps an org.json object so that callers see only this class and its checked JSONException.
 * Reads and writes go straight to the wrapped object, nested objects come back wrapped, and
 * wrapped values are unwrapped before they are put. A wrapper and the object it wraps are one and
 * the same, so a change made through either shows in both.
 */
package com.galmeto.basic.pomelo.utils.json;

import java.util.Iterator;

/**
 * A JSON object for the pomelo layer. It keeps its values in an org.json object and reports
 * failures as this package's JSONException.
 */
public class JSONObject {

    private final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Shares the given object without copying it; getJSONObject and opt use this, so editing a
     * returned child edits the parent's entry.
     */
    private JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public boolean has(String name) {
        return json.has(name);
    }

    /**
     * Gives org.json's default of 0 when the name is missing or is not a number.
     */
    public int optInt(String name) {
        return json.optInt(name);
    }

    public Object opt(String name) {
        Object value = json.opt(name);
        return value instanceof org.json.JSONObject ? new JSONObject((org.json.JSONObject) value) : value;
    }

    public String getString(String name) throws JSONException {
        try {
            return json.getString(name);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject getJSONObject(String name) throws JSONException {
        try {
            return new JSONObject(json.getJSONObject(name));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public JSONObject put(String name, Object value) throws JSONException {
        try {
            json.put(name, value instanceof JSONObject ? ((JSONObject) value).json : value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return this;
    }

    public Iterator<String> keys() {
        return json.keys();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
