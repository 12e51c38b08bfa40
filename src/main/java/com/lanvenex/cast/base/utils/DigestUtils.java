/*
 * Hex digest helpers. md5ByPath and md5 hash file contents with MD5, sha1 hashes a UTF-8 string
 * with SHA-1, and each returns the empty string instead of throwing on missing input or failure.
 */
package com.lanvenex.cast.base.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    //计算文件md5
    @Deprecated
    public static String md5ByPath(final String path) {
        // Returns the empty string for an empty path or a path that does not exist; otherwise
        // delegates to md5(File).
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        final File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        return md5(file);
    }

    /**
     * string to sha1
     */
    @Deprecated
    public static String sha1(String ip) {
        if (ip == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(ip.getBytes(Charset.forName("UTF-8")));
            final byte[] bytes = digest.digest();
            StringBuilder sha1 = new StringBuilder();
            for (byte b : bytes) {
                // Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes 0a
                // rather than a. The result is 40 lower-case characters.
                final String hex = Integer.toHexString(0xFF & b);
                if (hex.length() < 2) {
                    sha1.append(0);
                }
                sha1.append(hex);
            }
            return sha1.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * file to md5
     */
    @Deprecated
    public static String md5(File srcFile) {
        // Reads the file in 1024-byte chunks. On any exception, including a missing file, the
        // error is logged, the stream is closed and the empty string is returned. Hex formatting
        // is left to StringUtils.bytesToHex.
        if (srcFile == null) return "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFile);
            byte[] buffer = new byte[1024];
            int length;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((length = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, length);
            }
            fis.close();
            return StringUtils.bytesToHex(digest.digest());
        } catch (Exception e) {
            Logger.logError("MD5", "md5sum.exception=" + e.getMessage());
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Logger.logError("MD5", "md5sum.exception=" + ex.getMessage());
                }
            }
        }
        return "";
    }
}
