/*
 * Stateless helper using Android's Base64 encoder with the NO_WRAP flag, which leaves out line
 * terminators.
 */
package com.lanvenex.cast.framework.hippy.update.sign;

import android.util.Base64;

/**
 * Text form of the signature bytes: Base64 on one line.
 */
public class ByteEncoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
