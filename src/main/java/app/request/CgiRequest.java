/*
 * Base for a request to one CGI endpoint: it fixes the retry policy, priority and cache type,
 * reads returncode and returnmsg from a JSON body, hands results to a listener, and turns each
 * outcome into one quality report. Subclasses supply parsing, the URL, the cookie and
 * reportCgiAccessQuality. doCgiReport, given either a response or an error, maps the outcome to a
 * status or error-type code and passes it, with timing and retry counts, to that report method.
 */
package app.request;

import android.text.TextUtils;

import com.lanvenex.tencent.volley.ConnectError;
import com.lanvenex.tencent.volley.NoConnectionError;
import com.lanvenex.tencent.volley.ProtocolError;
import com.lanvenex.tencent.volley.Request;
import com.lanvenex.tencent.volley.SSLError;
import com.lanvenex.tencent.volley.SocketError;
import com.lanvenex.tencent.volley.TimeoutError;
import com.lanvenex.tencent.volley.UnknownHostError;
import com.lanvenex.tencent.volley.UnknownServiceError;
import com.lanvenex.tencent.volley.VolleyError;
import com.lanvenex.tencent.volley.DefaultRetryPolicy;
import com.lanvenex.tencent.volley.NetworkResponse;
import com.lanvenex.tencent.volley.Response;
import com.lanvenex.tencent.volley.VolleyLog;
import com.tencent.qqlive.constants.APPCacheType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每一个CGI 为一个CgiRequest
 *
 */
public abstract class CgiRequest<T> extends Request<T> {

    //最大重试次数
    private static final int REQUEST_MAX_RETRIES = 3;
    //超时时间15秒
    private static final int REQUEST_TIMEOUT_MS = 15 * 1000;
    //退避系数（本次超时时间=上次超时时间+上次超时时间*backoff）
    private static final float REQUEST_BACKOFF_MULT = 1f;
    //平台代号
    private int mPlatform = 10;
    /**
     * Stays 0 unless parseReturnCode finds returncode, becomes 65537 when the body is not valid
     * JSON, and is sent with every report.
     */
    protected int mReturnCode = 0;
    protected String mReturnMsg = "";
    /**
     * Zero makes getQAS report IS_AUTO 1 and any other value gives 2; the value is also sent as
     * the op argument of reports.
     */
    protected int mOptype = 0;
    //业务自身标记的请求模式
    protected int mMarkRequestMode;
    private Response.Listener<T> mListener;
    private int mCgiId;

    public CgiRequest() {
        this(null, null);
    }

    /**
     * Builds with method 0, no URL and type 1. Because getCommonCookie runs inside this
     * constructor, a subclass override sees its own fields still at their defaults.
     */
    public CgiRequest(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(0, null, 1, errorListener);
        mListener = listener;
        // By the formula noted at the constants, backoff 1 doubles the timeout on each retry: 15
        // s, then 30 s, 60 s and 120 s over the three retries.
        setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES,
                REQUEST_BACKOFF_MULT));
        setCookie(getCommonCookie());

    }

    /**
     * Sets no listener, retry policy or cookie, so without setListener deliverResponse drops every
     * result.
     */
    public CgiRequest(int method, String url, int type, Response.ErrorListener errorListener) {

        super(method, url, type, errorListener);

    }

    public void setListener(Response.Listener<T> listener) {
        mListener = listener;
    }

    @Override
    public void setErrorListener(Response.ErrorListener errorListener) {
        super.setErrorListener(errorListener);
    }

    /**
     * 指定网络请求的优先级：默认是IMMEDIATE
     */
    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * A response takes precedence over an error, and an error carrying a networkResponse is
     * reported like a response. Only errors with no response get an error-type code; null for both
     * reports nothing.
     */
    protected void doCgiReport(NetworkResponse response, VolleyError error) {

        if (response != null) {
            reportNetworkResp(response);
        } else if (error != null) {
            NetworkResponse err = error.networkResponse;
            if (err != null) {
                reportNetworkResp(err);
            } else {
                //无网络错误
                if (error instanceof TimeoutError) {
                    // Checks run in order and the first match wins. A cause that is a
                    // RuntimeException yields 4 before the ConnectError, SocketError,
                    // UnknownServiceError, ProtocolError and SSLError tests, and an error matching
                    // none yields 1.
                    reportNoNetworkResp(2);
                } else if (error instanceof UnknownHostError) {
                    reportNoNetworkResp(5);
                } else if (error instanceof NoConnectionError) {
                    reportNoNetworkResp(3);
                } else if (error.getCause() instanceof RuntimeException) {
                    reportNoNetworkResp(4);
                } else if (error instanceof ConnectError) {
                    reportNoNetworkResp(7);
                } else if (error instanceof SocketError) {
                    reportNoNetworkResp(6);
                } else if (error instanceof UnknownServiceError) {
                    reportNoNetworkResp(8);
                } else if (error instanceof ProtocolError) {
                    reportNoNetworkResp(9);
                } else if (error instanceof SSLError) {
                    reportNoNetworkResp(10);
                } else {
                    reportNoNetworkResp(1);
                }
            }
        }

    }


    private void reportNetworkResp(NetworkResponse networkResponse) {
        if (networkResponse == null) {
            return;
        }
        int retryTime = 0;
        // The count is the retries already made, passed after the retry flag; a response on the
        // second retry reports flag 1 and count 2.
        if (getRetryPolicy() != null) {
            retryTime = getRetryPolicy().getCurrentRetryCount();
        }
        int isRetry = (retryTime > 0) ? 1 : 0;
        // Body length falls back to 0 when data is null, timings are narrowed to int, and the
        // constant 100 fills the rate argument.
        int recvLen = networkResponse.data != null ? networkResponse.data.length : 0;

        // The HTTP status code fills resultCode here, while reportNoNetworkResp puts its
        // error-type code in the same slot.
        reportCgiAccessQuality(getUrl(), mServerIp, networkResponse.statusCode, mReturnCode, recvLen,
                (int) networkResponse.networkTimeMs,
                (int) networkResponse.totalTimeMs, mOptype, "", 100, isRetry, retryTime, 0);
    }

    /**
     * 无网络响应时上报
     *
     * @param errType 错误类型码
     */
    private void reportNoNetworkResp(int errType) {
        int retryTime = 0;
        if (getRetryPolicy() != null) {
            retryTime = getRetryPolicy().getCurrentRetryCount();
        }
        int isRetry = (retryTime > 0) ? 1 : 0;

        // With no response, length and both timings go out as 0.
        reportCgiAccessQuality(getUrl(), mServerIp, errType, mReturnCode, 0, 0, 0, mOptype, "",
                100, isRetry, retryTime, 0);

    }

    /**
     * Empty or null text leaves code and message untouched, and so does a missing key; optInt
     * turns a non-numeric returncode into 0.
     */
    protected void parseReturnCode(String strText) {
        if (TextUtils.isEmpty(strText)) {
            return;
        }

        try {
            JSONObject jModule = new JSONObject(strText);

            if (jModule.has("returncode")) {
                mReturnCode = jModule.optInt("returncode");
            }

            if (jModule.has("returnmsg")) {
                mReturnMsg = jModule.optString("returnmsg");
            }

        } catch (JSONException e) {
            VolleyLog.b("RequestHandler", "parse return code error: " + e);
            e.printStackTrace();
            // Invalid JSON sets the code to 65537 but leaves mReturnMsg as it was.
            mReturnCode = 65537;
        }
    }

    protected int getPlatform() {
        return mPlatform;
    }

    protected void setPlatform(int platform) {
        mPlatform = platform;
    }

    @Override
    protected void setLogicTimeOut(long act) {
        super.setLogicTimeOut(act);
    }

    /**
     * 记录请求模式
     *
     * @param markRequestMode 请求模式
     */
    public void setMarkRequestMode(int markRequestMode) {
        mMarkRequestMode = markRequestMode;
    }

    /**
     * @return 请求模式
     */
    public int getMarkRequestMode() {
        return mMarkRequestMode;
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(T response, boolean isAheadOfCacheParsing) {
        if (mListener != null) {
            mListener.onResponse(response, isAheadOfCacheParsing);
        }
    }

    public void handleParseResult(T result) {
        //子类复写
    }


    protected String getQAS() {
        // For mOptype 0 this yields Q-AS=IS_AUTO%3D1, where %3D is a URL-encoded equals sign; any
        // other value ends in %3D2.
        return "Q-AS=IS_AUTO%3D" + ((mOptype == 0) ? "1" : "2");
    }

    public abstract String getCommonCookie();

    @Override
    public APPCacheType getCacheType() {
        return APPCacheType.CGI;
    }

    protected abstract String makeRequestUrl();

    public abstract String getRequstName();

    protected int getCgiId() {
        return mCgiId;
    }

    protected void setCgiId(int cgiId) {
        mCgiId = cgiId;
    }

    /**
     * Gives subclasses the base class finish under a cache key.
     */
    protected void finishCacheRequest(String strCacheKey) {
        super.finish(strCacheKey);
    }

    public abstract void reportCgiAccessQuality(String url, String ip, int resultCode,
                                                int returnCode, int recvLen, int rtt, int refTime, int op, String insrc, int rate,
                                                int retry, int fstRetryReason, int reqType);
}
