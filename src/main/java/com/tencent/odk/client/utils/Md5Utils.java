/*
 * Turns a string into its 32-character lower-case hex MD5 digest.
 */
package com.tencent.odk.client.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * Lower-case hex md5 of the UTF-8 bytes; "" for null or on failure.
     */
    public static String md5String(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. The masks undo sign
                // extension: byte -1 (0xff) gives 15 and 15, which are written as ff.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            OdkLog.errorWithThrowable("md5", e);
            return "";
        }
    }
}
