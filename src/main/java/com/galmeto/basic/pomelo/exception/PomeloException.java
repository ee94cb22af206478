/*
 * Checked exception carrying only a message; ProtoBuf throws it for truncated or malformed input.
 */
package com.galmeto.basic.pomelo.exception;

/**
 * Thrown when a pomelo package or message cannot be decoded.
 */
public class PomeloException extends Exception {

    public PomeloException(String message) {
        super(message);
    }
}
