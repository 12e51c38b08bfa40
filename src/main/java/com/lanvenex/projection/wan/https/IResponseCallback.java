/*
 * Receives a request's outcome: error data, or the parsed response plus a cache flag.
 */
package com.lanvenex.projection.wan.https;

import app.request.RespErrorData;

public interface IResponseCallback<T> {

    void onFailure(RespErrorData error);

    void onSuccess(T response, boolean fromCache);

}
