/*
 * Sends a byte body as a POST and reduces every outcome to three things handed to a
 * ResultCallback: a code, a reply string and an error. sendPost queues the work on ThreadPools and
 * routes the result into SendQueue's callback under the batch's seq. sendPostWithCallback does the
 * request itself, on the calling thread. The headers depend on whether the URL falls under the
 * stat report URL, and the reply is passed through Rc4Codec together with the reply's own
 * Content-Encoding.
 */
package com.tencent.odk.client.utils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.event.dispatch.SendQueue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Posts report data over HTTP. The request's failure is given as a code: 4008 connect failed,
 * 4009 unknown host, 4010 timeout, 4011 TLS error, 4012 other IO error, -1 anything else.
 */
public class HttpSender {
    /**
     * Applies both to connecting and to each read, so a stalled request can wait 15 s to connect
     * and another 15 s per read before failing with code 4010.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    /**
     * Event batches (sent to the stat report URL) are gzipped and RC4-encrypted; the header tells
     * the server how to decode them, in decoding order.
     */
    private static final String EVENT_ENCODING = "rc4,gzip";

    /**
     * Posts a batch that SendQueue holds under seq, on the send pool; the result goes to the
     * queue's callback, which settles that batch.
     */
    public static void sendPost(final String url, final byte[] data, final int seq) {
        // The caller returns at once. seq is captured so the result can be matched to its batch
        // when the post finishes.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                sendPostWithCallback(url, data, new ResultCallback() {
                    @Override
                    public void onResult(int code, String response, Throwable error) {
                        SendQueue.getInstance().getCallback().log(seq, code, response, error);
                    }
                });
            }
        });
    }

    /**
     * Posts on the caller's thread and hands the result to the callback.
     */
    public static void sendPostWithCallback(String url, byte[] data, ResultCallback callback) {
        int code;
        String response = null;
        Throwable error = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            // This is a prefix match, so any path or query under the stat report URL gets the
            // binary event headers. Every other URL is sent as a form body.
            if (url.startsWith(StatConfig.getStatReportUrl())) {
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Content-Encoding", EVENT_ENCODING);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            // With the length fixed, the body is sent without chunking. data must not be null; a
            // null body throws a NullPointerException that lands in the last catch as code -1.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                CommonUtils.closeQuietly(out);
            }
            // HTTP error statuses are not turned into failure codes. A 500, for example, reaches
            // the callback as code 500 together with the error body.
            code = conn.getResponseCode();
            // For codes of 400 and above, the body is read from the error stream, which may be
            // null; readAll then returns an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = readAll(in);
            response = Rc4Codec.decodeWithEncodings(conn.getContentEncoding(), body);
        } catch (ConnectException e) {
            // The specific IOException subclasses must stay ahead of the general IOException
            // catch, because Java rejects them if they come after it.
            code = 4008;
            response = e.getMessage();
            error = e;
        } catch (UnknownHostException e) {
            code = 4009;
            response = e.getMessage();
            error = e;
        } catch (SocketTimeoutException e) {
            code = 4010;
            response = e.getMessage();
            error = e;
        } catch (SSLException e) {
            code = 4011;
            response = e.getMessage();
            error = e;
        } catch (java.io.IOException e) {
            code = 4012;
            response = e.getMessage();
            error = e;
        } catch (Throwable e) {
            // toString is used here because it names the exception class even when getMessage is
            // null.
            code = -1;
            response = e.toString();
            error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        OdkLog.debug("post " + url + " return " + code);
        // The callback is optional. It runs after the connection is closed, on the same thread, so
        // an exception it throws reaches the caller of this method.
        if (callback != null) {
            callback.onResult(code, response, error);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            // A missing stream counts as an empty body.
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            CommonUtils.closeQuietly(in);
        }
    }
}
