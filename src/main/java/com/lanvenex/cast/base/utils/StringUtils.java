/*
 * String helpers for trimming a chosen set of characters (or whitespace) from either end, checking
 * for empty text, and lowercase hex encoding of bytes. trim runs trimStart and then trimEnd, and
 * both of these return a null or empty value unchanged.
 */
package com.lanvenex.cast.base.utils;

/**
 * string util.
 */
public class StringUtils {

    private static final char[] HEX_DIGITS = {
          '0', '1', '2', '3', '4', '5', '6', '7',
          '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * Example: trim('--a-b--', '-') gives 'a-b', because characters inside the string are kept.
     */
    public static String trim(String str, String trimChars) {
        if (isEmpty(str)) {
            return str;
        }
        return trimEnd(trimStart(str, trimChars), trimChars);
    }

    public static String trimEnd(String value, String trimChars) {
        if (value == null) {
            return null;
        }

        int endIndex = value.length();

        // Handle the case where there is nothing to trim.
        if (endIndex == 0) {
            return value;
        }
        // A null trimChars trims whitespace as Character.isWhitespace defines it; an empty
        // trimChars trims nothing.
        if (trimChars == null) {
            while ((endIndex != 0) && (Character.isWhitespace(value.charAt(endIndex - 1)))) {
                endIndex--;
            }
        } else {
            if (trimChars.isEmpty()) {
                return value;
            }
            while ((endIndex != 0) && (trimChars.indexOf(value.charAt(endIndex - 1)) != -1)) {
                endIndex--;
            }
        }
        return value.substring(0, endIndex);
    }

    public static String trimStart(String value, String trimChars) {
        if (value == null) {
            return null;
        }

        int startIndex = 0;
        
        int len = value.length();

        // Handle the case where there is nothing to trim.
        if (len == 0) {
            return value;
        }
        if (trimChars == null) {
            while ((startIndex != len) && (Character.isWhitespace(value.charAt(startIndex)))) {
                startIndex++;
            }
        } else {
            if (trimChars.isEmpty()) {
                return value;
            }
            while ((startIndex != len) && (trimChars.indexOf(value.charAt(startIndex)) != -1)) {
                startIndex++;
            }
        }
        return value.substring(startIndex);
    }
    
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Convert bytes array to Hex String.
     * Only support Hex character(lower case).
     */
    public static String bytesToHex(byte[] array) {
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte b : array) {
            // Masking with 240 and 15 keeps each index in 0..15 despite sign extension: byte -85
            // gives 160 >>> 4 = 10 and -85 & 15 = 11, so the output is 'ab'. A null array throws
            // NullPointerException.
            sb.append(HEX_DIGITS[(b & 240) >>> 4]);
            sb.append(HEX_DIGITS[b & 15]);
        }
        return sb.toString();
    }
}
