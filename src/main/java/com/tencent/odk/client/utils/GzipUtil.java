/*
 * Gzips and un-gzips whole byte arrays in memory. Neither method throws on bad data: an
 * IOException is logged and the bytes produced so far are returned.
 */
package com.tencent.odk.client.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] compress(byte[] data) {
        // The capacity is only a starting size; the buffer grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 32);
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish pushes the remaining compressed data and the gzip trailer into out, which has
            // to happen before toByteArray reads it.
            gzip.finish();
        } catch (IOException e) {
            OdkLog.errorWithThrowable("gzip compress", e);
        } finally {
            CommonUtils.closeQuietly(gzip);
        }
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 32);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. Corrupt or truncated
            // input ends in the catch, leaving only the part decoded so far.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            OdkLog.errorWithThrowable("gzip decompress", e);
        } finally {
            CommonUtils.closeQuietly(gzip);
        }
        return out.toByteArray();
    }
}
