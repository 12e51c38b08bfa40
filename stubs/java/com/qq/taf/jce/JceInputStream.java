// Stand-in for the JCE/TAF input stream (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

import java.nio.charset.StandardCharsets;

/**
 * Reads what {@link JceOutputStream} writes. Fields are read in rising tag order: a read skips
 * the fields with lower tags and stops at a higher tag or at the end of the current struct. An
 * absent field gives back the default passed in (null for a string), or an exception when it is
 * required. Only the reads the models call are here.
 */
public class JceInputStream {
    private final byte[] buf;
    private int pos;

    public JceInputStream(byte[] bytes) {
        this.buf = bytes;
        this.pos = 0;
    }

    public int read(int defaultValue, int tag, boolean required) {
        if (!seek(tag, required)) {
            return defaultValue;
        }
        return (int) readLongValue();
    }

    public String readString(int tag, boolean required) {
        if (!seek(tag, required)) {
            return null;
        }
        expect(readHead(), JceOutputStream.TYPE_STRING);
        int length = (int) readRaw(4);
        String value = new String(buf, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return value;
    }

    private boolean seek(int tag, boolean required) {
        while (pos < buf.length) {
            int head = buf[pos] & 0xFF;
            int type = head & 0x0F;
            int fieldTag = head >> 4;
            if (fieldTag == 15) {
                fieldTag = buf[pos + 1] & 0xFF;
            }
            if (type == JceOutputStream.TYPE_STRUCT_END || fieldTag > tag) {
                break;
            }
            if (fieldTag == tag) {
                return true;
            }
            skipField();
        }
        if (required) {
            // The JCE library throws its JceDecodeException for a missing required field; this
            // stub throws IllegalStateException instead.
            throw new IllegalStateException("required field with tag " + tag + " is missing");
        }
        return false;
    }

    private int readHead() {
        int head = buf[pos++] & 0xFF;
        if ((head >> 4) == 15) {
            pos++;
        }
        return head & 0x0F;
    }

    private long readRaw(int bytes) {
        if (pos + bytes > buf.length) {
            throw new IllegalStateException("buffer ends inside a field");
        }
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value = (value << 8) | (buf[pos++] & 0xFF);
        }
        return value;
    }

    private void expect(int actual, int wanted) {
        if (actual != wanted) {
            throw new IllegalStateException("type mismatch: found " + actual + ", expected " + wanted);
        }
    }

    private long readLongValue() {
        int type = readHead();
        // This stub also accepts a double field and truncates it, where the JCE library's int read
        // throws a type mismatch.
        if (type == JceOutputStream.TYPE_DOUBLE) {
            return (long) Double.longBitsToDouble(readRaw(8));
        }
        expect(type, JceOutputStream.TYPE_LONG);
        return readRaw(8);
    }

    private void skipToStructEnd() {
        while (true) {
            if (pos >= buf.length) {
                throw new IllegalStateException("struct has no end");
            }
            int head = buf[pos] & 0xFF;
            if ((head & 0x0F) == JceOutputStream.TYPE_STRUCT_END) {
                readHead();
                return;
            }
            skipField();
        }
    }

    private void skipField() {
        int type = readHead();
        switch (type) {
            case JceOutputStream.TYPE_LONG:
            case JceOutputStream.TYPE_DOUBLE:
                pos += 8;
                break;
            case JceOutputStream.TYPE_STRING: {
                int length = (int) readRaw(4);
                pos += length;
                break;
            }
            case JceOutputStream.TYPE_MAP: {
                int count = (int) readRaw(4);
                for (int i = 0; i < count * 2; i++) {
                    skipField();
                }
                break;
            }
            case JceOutputStream.TYPE_LIST: {
                int count = (int) readRaw(4);
                for (int i = 0; i < count; i++) {
                    skipField();
                }
                break;
            }
            case JceOutputStream.TYPE_STRUCT_BEGIN:
                skipToStructEnd();
                break;
            default:
                throw new IllegalStateException("unknown field type " + type);
        }
    }
}
