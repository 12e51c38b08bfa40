/*
 * Base for this package's CGI requests: it holds a string body set through setContent, sends it as
 * UTF-8 bytes with an octet-stream content type, and by default turns the reply into a CommonRes
 * with Gson. Subclasses pass their method code and retry count through the four-argument
 * constructor, supply the URL and request name, and override parseNetworkResponse when the reply
 * has another type. A charset or out-of-memory failure while decoding becomes a ParseError, and
 * CGI access-quality reporting is switched off.
 */
package com.lanvenex.projection.wan.https.request;

import app.request.CgiRequest;

import com.google.gson.Gson;
import com.lanvenex.common.MyLog;
import com.lanvenex.projection.wan.https.body.response.CommonRes;
import com.lanvenex.tencent.volley.NetworkResponse;
import com.lanvenex.tencent.volley.ParseError;
import com.lanvenex.tencent.volley.Response;
import com.lanvenex.tencent.volley.VolleyLog;
import com.lanvenex.tencent.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public abstract class BaseRequest<T> extends CgiRequest<T> {

    protected static final java.lang.String TAG = "Request";
    /**
     * The request body; it must be set to a non-null string before getBody is called.
     */
    private String mContent;

    public BaseRequest() {
        this(null, null);
    }

    public BaseRequest(int method, String url, int retryCount, Response.ErrorListener listener) {
        super(method, url, retryCount, listener);
    }

    public BaseRequest(Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(listener, errorListener);
    }

    public void setContent(String content) {
        this.mContent = content;
        // 请求内容可能含登录凭证，只记录长度
        MyLog.info(TAG, "request content length:" + (mContent == null ? 0 : mContent.length()));
    }

    @Override
    public byte[] getBody() {
        try {
            return mContent.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            MyLog.info(TAG, "getBody exception: UnsupportedEncodingException");
            // Falls back to the platform default charset.
            return this.mContent.getBytes();
        }
    }

    @Override
    public String getCommonCookie() {
        return "";
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {

            // The charset comes from the response headers, so a reply that declares an unknown
            // charset lands in the first catch.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            MyLog.info(TAG, "response content:" + jsonString);

            Gson gson = new Gson();
            CommonRes commonRes = gson.fromJson(jsonString, CommonRes.class);

            // Cache metadata is derived from the response headers.
            return Response.success(commonRes, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            VolleyLog.a(e, "parseNetworkResponse UnsupportedEncodingException, the url=%s", new Object[]{this.getUrl()});
            // The two failure kinds are marked by distinct codes in the inherited mReturnCode.
            mReturnCode = 65537;
            return Response.error(new ParseError(e));
        } catch (OutOfMemoryError error) {
            VolleyLog.b("Caught OOM for %d byte image, url=%s", new Object[]{response.data.length, this.getUrl()});
            mReturnCode = 65538;
            return Response.error(new ParseError(error));
        }
    }

    /**
     * 不上报CGI访问质量
     */
    @Override
    public void reportCgiAccessQuality(String cgiName, String cgiUrl, int ret_code, int err_code, int http_code, int speed, int receivedBytes, int sendBytes, String errorDesc,
                                       int dnsCost, int connectServerCost, int totalCost, int responseCost) {

    }

}
