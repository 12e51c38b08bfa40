/*
 * Turns an HTTP response into a value by reading the whole body as UTF-8 text and passing it to
 * the subclass's parseBody. It returns null when there is nothing to parse, and it closes the
 * stream and the body whether parsing succeeds or fails.
 */
package com.lanvenex.cast.base.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringResponseRequest<T> extends NetworkRequest<T> {

    protected abstract T parseBody(String json);

    @Override
    protected final T parseResponse(Response response) throws IOException {
        InputStream input = null;
        ByteArrayOutputStream outputStream = null;
        try {
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    input = body.byteStream();
                    if (input != null) {
                        outputStream = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        int len;
                        // The body is copied in 1024-byte chunks until read returns -1, so all of
                        // it is in memory before it is decoded.
                        while ((len = input.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                        }
                        return parseBody(outputStream.toString("UTF-8"));
                    }
                }
            }
        } finally {
            if (input != null) {
                input.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        return null;
    }
}
