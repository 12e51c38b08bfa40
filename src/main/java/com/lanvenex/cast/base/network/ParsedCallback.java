/*
 * Adapts an OkHttp Callback to a ResponseCallback. Transport failures, IOExceptions thrown while
 * parsing, and null parse results all reach onError; a non-null parsed object reaches onResponse.
 * With a null callback, results are dropped.
 */
package com.lanvenex.cast.base.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ParsedCallback implements Callback {
    final NetworkRequest parser;
    final ResponseCallback callback;

    ParsedCallback(NetworkRequest parser, ResponseCallback callback) {
        this.parser = parser;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // For StringResponseRequest subclasses, this reads the whole body and closes it.
            Object object = parser.parseResponse(response);
            if (object != null) {
                if (callback != null) {
                    callback.onResponse(object);
                }
            } else {
                // A null result covers an unsuccessful status, a missing body, or parseBody
                // returning null.
                if (callback != null) {
                    callback.onError(new IOException("can not resolve response"));
                }
            }

        } catch (IOException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
