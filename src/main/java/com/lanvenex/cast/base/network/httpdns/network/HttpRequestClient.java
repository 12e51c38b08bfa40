/*
 * Fetches a URL with HttpURLConnection and returns its body as UTF-8 text. Every failure is logged
 * and turned into null. The call blocks the calling thread, so it has to run off Android's main
 * thread.
 */
package com.lanvenex.cast.base.network.httpdns.network;

import com.lanvenex.cast.base.network.NetworkLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking GET used by the HTTP-DNS module itself. It does not go through the app's OkHttp
 * client, whose DNS is this module.
 */
public class HttpRequestClient {
    private static final HttpRequestClient INSTANCE = new HttpRequestClient();
    /**
     * Applies to connecting and to each read, so a stalled server fails after about 5 s of
     * silence.
     */
    private static final int TIMEOUT_MS = 5000;

    public static HttpRequestClient getInstance() {
        return INSTANCE;
    }

    /** The body of a 200 answer, or null on any failure. */
    public String request(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Keeps any HTTP response cache out, so each lookup reaches the server.
            connection.setUseCaches(false);
            // This call sends the request. Any status other than 200, including other 2xx codes,
            // returns null.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                NetworkLog.warn("HttpDns_HttpRequestClient", "request " + url + " failed, code: " + code);
                return null;
            }
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                // All bytes are gathered before decoding, so a multi-byte character split across
                // two buffer reads stays intact.
                return output.toString("UTF-8");
            }
        } catch (Exception e) {
            NetworkLog.warn("HttpDns_HttpRequestClient", "request " + url + " failed", e);
            return null;
        } finally {
            // Also runs after either return, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
