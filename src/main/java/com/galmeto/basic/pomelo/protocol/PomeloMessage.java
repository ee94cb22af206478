/*
 * Parses one pomelo message from a byte array: decode reads the flag byte, skips the id when the
 * type carries one, reads an uncompressed route for every type but response, and copies the
 * remaining bytes into a Message with route and body. The offset only ever moves forward. A
 * truncated message or a compressed route raises PomeloException rather than an array error.
 */
package com.galmeto.basic.pomelo.protocol;

import com.galmeto.basic.pomelo.exception.PomeloException;

import java.io.UnsupportedEncodingException;

/**
 * A pomelo message: a flag byte (bits 1-3 the type: 0 request, 1 notify, 2 response, 3 push; bit
 * 0 a compressed route), a varint id for requests and responses, a route for all but responses
 * (one length byte and UTF-8 text), then the body.
 */
public class PomeloMessage {

    public static Message decode(byte[] bytes) throws PomeloException {
        if (bytes == null || bytes.length < 1) {
            throw new PomeloException("empty message");
        }
        int offset = 0;
        int flag = bytes[offset++] & 0xff;
        // Bits 1-3 of the flag, e.g. flag 0x04 gives (4 >> 1) & 7 = 2, a response, and 0x00 gives
        // a request.
        int type = (flag >> 1) & 0x07;
        if (type == 0 || type == 2) {
            // The id is skipped, not read: bytes with the high bit set continue it, so 0x81 0x01
            // moves offset from 1 to 3. A missing last byte leaves offset past the end, and a
            // later check turns that into an error.
            while (offset < bytes.length && (bytes[offset] & 0x80) != 0) {
                offset++;
            }
            offset++;
        }
        String route = "";
        if (type != 2) {
            if ((flag & 0x01) != 0) {
                throw new PomeloException("compressed route not supported");
            }
            if (offset >= bytes.length) {
                throw new PomeloException("message route truncated");
            }
            int length = bytes[offset++] & 0xff;
            if (offset + length > bytes.length) {
                throw new PomeloException("message route truncated");
            }
            try {
                route = new String(bytes, offset, length, "utf-8");
            } catch (UnsupportedEncodingException e) {
                throw new PomeloException(e.getMessage());
            }
            offset += length;
        }
        if (offset > bytes.length) {
            throw new PomeloException("message truncated");
        }
        byte[] body = new byte[bytes.length - offset];
        System.arraycopy(bytes, offset, body, 0, body.length);
        return new Message(route, body);
    }

    public static class Message {
        private final String route;
        private final byte[] body;

        Message(String route, byte[] body) {
            this.route = route;
            this.body = body;
        }

        public String getRoute() {
            return route;
        }

        public byte[] getBody() {
            return body;
        }
    }
}
