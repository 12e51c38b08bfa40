/*
 * Builds a request signature from a query-style string holding the app name, the current Unix
 * seconds and a random int. That string is HMAC'd with the app version as key, and the digest is
 * placed before the string's UTF-8 bytes. ByteEncoder then encodes the combined bytes.
 */
package com.lanvenex.cast.framework.hippy.update.sign;

import java.nio.charset.Charset;
import java.security.SecureRandom;

public class RequestSigner {
    public static String sign(String appName, String appVersion) {
        // Blank covers null, whitespace-only text and the literal text "null", and each of these
        // yields a null signature.
        if (isBlank(appVersion)) {
            return null;
        }
        //a=[sAppKey]&t=[TIME STAMP]&r=[TIME NOCE]
        String requestString = "a=" + appName + "&t=" + System.currentTimeMillis() / 1000L + "&r=" + new SecureRandom().nextInt();
        byte[] hmacSha1Data = computeHmac(requestString, appVersion);
        // Example: a 20-byte digest and a 30-byte string give a 50-byte buffer, with the digest
        // first.
        byte[] targetData = new byte[hmacSha1Data.length + requestString.getBytes(Charset.forName("UTF-8")).length];
        System.arraycopy(hmacSha1Data, 0, targetData, 0, hmacSha1Data.length);
        System.arraycopy(requestString.getBytes(Charset.forName("UTF-8")), 0, targetData, hmacSha1Data.length,
                requestString.getBytes(Charset.forName("UTF-8")).length);
        String signature = ByteEncoder.encode(targetData);
        return signature;
    }

    private static byte[] computeHmac(String text, String guid) {
        byte[] byteResult = new byte[0];
        try {
            // On any exception the empty array is kept, so the output then holds only the string's
            // bytes.
            byteResult = HmacSha1Signer.hmacSha1(text, guid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteResult;
    }

    public static boolean isBlank(String string) {
        return (string == null) || (string.trim().length() == 0) || ("null".equals(string.trim()));
    }
}
