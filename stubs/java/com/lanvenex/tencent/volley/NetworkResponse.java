// Stand-in for the maker's Volley fork NetworkResponse, not the real library.
// The served com.android.volley.NetworkResponse plus the fork's total request time.
package com.lanvenex.tencent.volley;

import java.util.Map;

public class NetworkResponse extends com.android.volley.NetworkResponse {

    /** Time from queueing the request to its response, retries included. */
    public final long totalTimeMs;

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        super(data, headers);
        totalTimeMs = 0;
    }

    NetworkResponse(com.android.volley.NetworkResponse response, long totalTimeMs) {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs,
                response.allHeaders);
        this.totalTimeMs = totalTimeMs;
    }
}
