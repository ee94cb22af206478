/*
 * Splits one pomelo package into its type byte and a body whose length comes from the three header
 * bytes; any bytes after that body are ignored.
 */
package com.galmeto.basic.pomelo.protocol;

import com.galmeto.basic.pomelo.exception.PomeloException;

/**
 * A pomelo package: one type byte, a 3-byte big-endian body length, then the body.
 */
public class PomeloPackage {

    public static Package decode(byte[] bytes) throws PomeloException {
        if (bytes == null || bytes.length < 4) {
            throw new PomeloException("package too short");
        }
        // Example: header bytes 0x00 0x01 0x02 give length 258, so at least 262 bytes are needed;
        // the largest length is 16,777,215.
        int length = ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
        if (bytes.length < 4 + length) {
            throw new PomeloException("package body truncated");
        }
        byte[] body = new byte[length];
        System.arraycopy(bytes, 4, body, 0, length);
        return new Package(bytes[0] & 0xff, body);
    }

    public static class Package {
        private final int type;
        private final byte[] body;

        Package(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public int getType() {
            return type;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
