/*
 * Computes the raw HMAC-SHA1 of a string under a string key, encoding both as UTF-8. RequestSigner
 * uses it to build request signatures.
 */
package com.lanvenex.cast.framework.hippy.update.sign;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Signer {

    public static byte[] hmacSha1(String value, String key)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // A new Mac is created for each call, so calls share no state.
        Mac hmacSha1 = Mac.getInstance("HmacSHA1");
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), hmacSha1.getAlgorithm());
        hmacSha1.init(secretKey);
        byte[] bytes = hmacSha1.doFinal(value.getBytes(Charset.forName("UTF-8")));
        return bytes;
    }
}
