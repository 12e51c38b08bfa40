// Stand-in for the JCE/TAF output stream (com.qq.taf.jce), not the real library.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes tagged fields. Each field starts with a head: the type in the low four bits and the tag
 * in the high four bits, or 15 there and the tag in the next byte. Integers and booleans are
 * written as 8-byte longs, doubles as 8-byte IEEE bits, strings as a 4-byte length and UTF-8,
 * maps and lists as a 4-byte count and their entries (key under tag 0, value under tag 1; list
 * elements under tag 0), structs between a begin and an end head.
 */
public class JceOutputStream {
    /**
     * Type codes here differ from the JCE library's, though the head layout matches, so bytes this
     * stub writes don't decode with the library.
     */
    static final int TYPE_LONG = 0;
    static final int TYPE_DOUBLE = 1;
    static final int TYPE_STRING = 2;
    static final int TYPE_MAP = 3;
    static final int TYPE_LIST = 4;
    static final int TYPE_STRUCT_BEGIN = 5;
    static final int TYPE_STRUCT_END = 6;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    void writeHead(int type, int tag) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void writeRaw(long value, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.write((int) (value >>> shift) & 0xFF);
        }
    }

    /**
     * This stub always writes 8 bytes under a long head; the JCE library picks the smallest form
     * for the value, down to a zero head with no bytes.
     */
    public void write(long value, int tag) {
        writeHead(TYPE_LONG, tag);
        writeRaw(value, 8);
    }

    public void write(int value, int tag) {
        write((long) value, tag);
    }

    public void write(boolean value, int tag) {
        write(value ? 1L : 0L, tag);
    }

    public void write(double value, int tag) {
        writeHead(TYPE_DOUBLE, tag);
        writeRaw(Double.doubleToLongBits(value), 8);
    }

    public void write(String value, int tag) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeHead(TYPE_STRING, tag);
        // This stub always writes a 4-byte length; the JCE library uses a 1-byte length for
        // strings of up to 255 bytes.
        writeRaw(bytes.length, 4);
        out.write(bytes, 0, bytes.length);
    }

    public <K, V> void write(Map<K, V> map, int tag) {
        writeHead(TYPE_MAP, tag);
        writeRaw(map.size(), 4);
        for (Map.Entry<K, V> entry : map.entrySet()) {
            writeObject(entry.getKey(), 0);
            writeObject(entry.getValue(), 1);
        }
    }

    public <T> void write(Collection<T> list, int tag) {
        writeHead(TYPE_LIST, tag);
        writeRaw(list.size(), 4);
        for (T element : list) {
            writeObject(element, 0);
        }
    }

    public void write(JceStruct struct, int tag) {
        writeHead(TYPE_STRUCT_BEGIN, tag);
        struct.writeTo(this);
        writeHead(TYPE_STRUCT_END, 0);
    }

    @SuppressWarnings("unchecked")
    void writeObject(Object value, int tag) {
        if (value instanceof String) {
            write((String) value, tag);
        } else if (value instanceof Boolean) {
            write(((Boolean) value).booleanValue(), tag);
        } else if (value instanceof Double || value instanceof Float) {
            write(((Number) value).doubleValue(), tag);
        } else if (value instanceof Number) {
            write(((Number) value).longValue(), tag);
        } else if (value instanceof JceStruct) {
            write((JceStruct) value, tag);
        } else if (value instanceof Map) {
            write((Map<Object, Object>) value, tag);
        } else if (value instanceof Collection) {
            write((Collection<Object>) value, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + (value == null ? "null" : value.getClass().getName()));
        }
    }
}
