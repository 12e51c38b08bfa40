/*
 * Callback receiving a parsed result with its cache flag, or a RespErrorData failure.
 */
package app.request;

public abstract class AppResponseHandler<T> {

    public static final String TAG = "AppResponseHandler";

    public abstract void onFailure(RespErrorData resp);

    public abstract void onSuccess(T resp, boolean fromCache);

}
