package com.lanvenex.projection.wan.https;

import app.request.AppResponseHandler;
import app.request.RespErrorData;

/**
 * Adapts the library's AppResponseHandler to IResponseCallback; a null callback is allowed, and then
 * every result is dropped.
 */
public class BaseResponse<T> extends AppResponseHandler<T> {

    private IResponseCallback<T> mCallback;

    public BaseResponse(IResponseCallback<T> callback) {
        this.mCallback = callback;
    }

    @Override
    public void onFailure(RespErrorData object) {
        // Skipping when no callback was given lets fire-and-forget requests pass null.
        if (mCallback != null) {
            mCallback.onFailure(object);
        }
    }

    @Override
    public void onSuccess(T object, boolean isFromCache) {
        if (mCallback != null) {
            mCallback.onSuccess(object, isFromCache);
        }
    }

}
