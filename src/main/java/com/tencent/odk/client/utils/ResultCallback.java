/*
 * Receives the outcome of one HttpSender post, on the thread that made the request.
 */
package com.tencent.odk.client.utils;

/**
 * Result of one HTTP post: the status code (200 on success, -1 or 4008 to 4012 when the request
 * itself failed), the reply body and the error, if any.
 */
public interface ResultCallback {
    void onResult(int code, String response, Throwable error);
}
