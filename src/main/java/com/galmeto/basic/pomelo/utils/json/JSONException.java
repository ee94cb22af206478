/*
 * Checked exception the pomelo JSON wrapper throws, carrying org.json's failure message.
 */
package com.galmeto.basic.pomelo.utils.json;

/**
 * Thrown when JSON text cannot be parsed or a required value is missing.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
