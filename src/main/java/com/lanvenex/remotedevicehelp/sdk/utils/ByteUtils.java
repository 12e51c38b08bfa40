/*
 * Byte-array helpers: one joins arrays end to end and the other writes an int as four
 * little-endian bytes.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
    /**
     * Sums all lengths first so that one array of the exact size is allocated. No arguments give
     * an empty array, and a null element throws NullPointerException.
     */
    public static byte[] concat(byte[]... paramArray) {
        int len = 0;
        for (int i = 0; i< paramArray.length; i++) {
            len += paramArray[i].length;
        }

        byte[] result = new byte[len];
        int idx = 0;
        for (int i = 0; i< paramArray.length; i++) {
            System.arraycopy(paramArray[i], 0, result,idx, paramArray[i].length);
            idx += paramArray[i].length;
        }
        return result;
    }


    /**
     * Example: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    public static final byte[] intToByteArray(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

}
