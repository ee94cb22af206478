/*
 * Decodes protobuf bytes into JSON text by walking a field list held as JSON. decode sets a shared
 * byte buffer and read offset, then decodeMessage reads field keys and readValue reads each value,
 * calling decodeMessage again for nested messages, so all of them move the same offset forward. A
 * stack of scopes, outermost first, lets findMessage resolve a nested type name against the
 * definitions around it. decode is synchronized because the buffer and offset belong to the single
 * shared instance and are only valid during one call.
 */
package com.galmeto.basic.pomelo.protobuf;

import com.galmeto.basic.pomelo.exception.PomeloException;
import com.galmeto.basic.pomelo.utils.json.JSONException;
import com.galmeto.basic.pomelo.utils.json.JSONObject;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Decodes protobuf bodies into JSON text, driven by the protos the handshake reply carries. The
 * protos map each route to a message definition whose keys read "option type name" (option is
 * required, optional or repeated) with the field tag as value, and "message Name" for a nested
 * definition. A route without a definition carries plain JSON text.
 */
public class ProtoBuf {

    private static ProtoBuf instance;

    /**
     * Null until setDecodeProtos is called; until then every body is returned as UTF-8 text.
     */
    private JSONObject decodeProtos;

    private byte[] buffer;

    /**
     * Absolute read position in buffer; every read method advances it past what it consumed.
     */
    private int offset;

    public static synchronized ProtoBuf getInstance() {
        if (instance == null) {
            instance = new ProtoBuf();
        }
        return instance;
    }

    public void setDecodeProtos(JSONObject protos) {
        decodeProtos = protos;
    }

    public synchronized String decode(String route, byte[] bytes) throws PomeloException, JSONException {
        // A route with no definition, or no protos at all, is decoded as UTF-8 text with no field
        // parsing.
        if (decodeProtos == null || !decodeProtos.has(route)) {
            return utf8(bytes, 0, bytes.length);
        }
        buffer = bytes;
        offset = 0;
        List<JSONObject> scopes = new ArrayList<>();
        // The root protos come first so top-level message definitions are found after any nested
        // ones.
        scopes.add(decodeProtos);
        scopes.add(decodeProtos.getJSONObject(route));
        return decodeMessage(bytes.length, scopes).toString();
    }

    /**
     * Reads fields until offset reaches end, an absolute index, so a nested message stops at its
     * own length.
     */
    private org.json.JSONObject decodeMessage(int end, List<JSONObject> scopes) throws PomeloException, JSONException {
        JSONObject proto = scopes.get(scopes.size() - 1);
        org.json.JSONObject out = new org.json.JSONObject();
        try {
            while (offset < end) {
                long key = readVarint();
                // The low three bits are the wire type and the rest the tag; key 18 gives tag 2
                // and wire type 2.
                int tag = (int) (key >>> 3);
                int wireType = (int) (key & 7);
                String[] field = findField(proto, tag);
                if (field == null) {
                    // Fields missing from the definition are stepped over by wire type, so
                    // decoding continues after them.
                    skip(wireType);
                    continue;
                }
                if ("repeated".equals(field[0])) {
                    // Repeated values with the same name collect into one array, whether they
                    // arrive packed or one per key.
                    JSONArray array = out.optJSONArray(field[2]);
                    if (array == null) {
                        array = new JSONArray();
                        out.put(field[2], array);
                    }
                    // A length-delimited repeated numeric field is packed: one length, then values
                    // back to back until that many bytes are read.
                    if (wireType == 2 && isPackable(field[1])) {
                        int packedEnd = (int) readVarint() + offset;
                        while (offset < packedEnd) {
                            array.put(readValue(field[1], scopes));
                        }
                    } else {
                        array.put(readValue(field[1], scopes));
                    }
                } else {
                    out.put(field[2], readValue(field[1], scopes));
                }
            }
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
        return out;
    }

    /**
     * Returns {option, type, name} of the field with this tag, or null.
     */
    private String[] findField(JSONObject proto, int tag) {
        // Keys are scanned in order and the first three-word key whose value equals the tag wins;
        // "message Name" keys have two words and never match.
        Iterator<String> keys = proto.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String[] parts = key.trim().split("\\s+");
            Object value = proto.opt(key);
            // For example "optional uInt32 uid" with value 1 matches tag 1 and gives {"optional",
            // "uInt32", "uid"}.
            if (parts.length == 3 && value instanceof Number && ((Number) value).intValue() == tag) {
                return parts;
            }
        }
        return null;
    }

    private boolean isPackable(String type) {
        // Strings are simple but length-delimited, so they are never packed.
        return !"string".equals(type) && isSimpleType(type);
    }

    private boolean isSimpleType(String type) {
        return type.equals("uInt32") || type.equals("sInt32") || type.equals("int32") || type.equals("uInt64")
                || type.equals("sInt64") || type.equals("int64") || type.equals("bool") || type.equals("float")
                || type.equals("double") || type.equals("string");
    }

    private Object readValue(String type, List<JSONObject> scopes) throws PomeloException, JSONException {
        switch (type) {
            case "uInt32":
            case "int32":
                // The cast keeps only the low 32 bits of the varint.
                return (int) readVarint();
            case "uInt64":
            case "int64":
                return readVarint();
            case "sInt32":
            case "sInt64":
                long n = readVarint();
                // Zigzag decoding maps even values to non-negative and odd to negative numbers: 4
                // gives 2 and 3 gives -2.
                return (n >>> 1) ^ -(n & 1);
            case "bool":
                return readVarint() != 0;
            case "float":
                // The float is widened to double for the JSON output.
                return (double) Float.intBitsToFloat((int) readFixed(4));
            case "double":
                return Double.longBitsToDouble(readFixed(8));
            case "string": {
                int length = (int) readVarint();
                // A length past the end of the buffer makes utf8 throw before offset moves.
                String s = utf8(buffer, offset, length);
                offset += length;
                return s;
            }
            default: {
                int length = (int) readVarint();
                // The scope list is copied so the inner definition is visible only while this
                // nested message is decoded.
                List<JSONObject> inner = new ArrayList<>(scopes);
                inner.add(findMessage(type, scopes));
                // The nested message ends at offset plus its length, read just above.
                return decodeMessage(offset + length, inner);
            }
        }
    }

    /**
     * Looks a message type up from the innermost definition outwards.
     */
    private JSONObject findMessage(String type, List<JSONObject> scopes) throws PomeloException, JSONException {
        // Searching from the innermost definition lets a nested type shadow an outer type of the
        // same name.
        for (int i = scopes.size() - 1; i >= 0; i--) {
            if (scopes.get(i).has("message " + type)) {
                return scopes.get(i).getJSONObject("message " + type);
            }
        }
        throw new PomeloException("unknown message type " + type);
    }

    private void skip(int wireType) throws PomeloException {
        // Wire types 0, 1, 2 and 5 are varint, 8-byte fixed, length-delimited and 4-byte fixed;
        // any other wire type throws.
        switch (wireType) {
            case 0:
                readVarint();
                break;
            case 1:
                offset += 8;
                break;
            case 2:
                offset += (int) readVarint();
                break;
            case 5:
                offset += 4;
                break;
            default:
                throw new PomeloException("unknown wire type " + wireType);
        }
    }

    private long readVarint() throws PomeloException {
        long result = 0;
        int shift = 0;
        // Running out of bytes before a byte without the high bit ends the value is reported as
        // truncated.
        while (offset < buffer.length) {
            byte b = buffer[offset++];
            // Each byte adds 7 bits, low group first: 0xAC then 0x02 gives 44 + 2 × 128 = 300.
            result |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
            shift += 7;
        }
        throw new PomeloException("truncated varint");
    }

    private long readFixed(int size) throws PomeloException {
        if (offset + size > buffer.length) {
            throw new PomeloException("truncated value");
        }
        long result = 0;
        for (int i = 0; i < size; i++) {
            // Bytes are little-endian, so the first byte read is the lowest.
            result |= (long) (buffer[offset++] & 0xff) << (8 * i);
        }
        return result;
    }

    private static String utf8(byte[] bytes, int start, int length) throws PomeloException {
        try {
            return new String(bytes, start, length, "utf-8");
        } catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
            throw new PomeloException("bad string");
        }
    }
}
