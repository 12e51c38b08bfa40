/*
 * Receives either the parsed result of a request or the throwable that stopped it from being
 * produced.
 */
package com.lanvenex.cast.base.network;

public interface ResponseCallback<T> {

    void onResponse(T response);

    void onError(Throwable throwable);
}
