/*
 * Requests the TV list: the body from setContent goes to the tv_list path, on the stage host while
 * the session is started and the prod host otherwise. The reply is parsed into a TvListRes instead
 * of the base CommonRes. Failure handling copies the base class, so a charset or out-of-memory
 * error yields a ParseError and sets mReturnCode.
 */
package com.lanvenex.projection.wan.https.request;

import com.google.gson.Gson;
import com.lanvenex.common.MyLog;
import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.projection.wan.https.body.response.TvListRes;
import com.lanvenex.tencent.volley.NetworkResponse;
import com.lanvenex.tencent.volley.ParseError;
import com.lanvenex.tencent.volley.Response;
import com.lanvenex.tencent.volley.VolleyLog;
import com.lanvenex.tencent.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class TvListRequest extends BaseRequest<TvListRes> {

    public TvListRequest(String content) {
        super(1, null, 3, null);
        super.setContent(content);
    }

    @Override
    protected String makeRequestUrl() {
        String url;

        if (SessionManager.getInstance().isStarted()) {
            url = String.format("https://%s/tv/cast/tv_list", "stage.cast-server.example");
            // Logs the chosen host each time the URL is built.
            MyLog.info(TAG, "NetConstant.TEST_HTTPS_HOST:stage.cast-server.example");
        } else {
            url = String.format("https://%s/tv/cast/tv_list", "prod.cast-server.example");
            MyLog.info(TAG, "NetConstant.HTTPS_HOST:prod.cast-server.example");
        }

        return url;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {

            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The whole reply, including the TV list, is written to the log.
            MyLog.info(TAG, "response content:" + jsonString);

            Gson gson = new Gson();
            // A JSON null body makes Gson return null, which is then passed on as the success
            // value.
            TvListRes tvListRes = gson.fromJson(jsonString, TvListRes.class);

            return Response.success(tvListRes, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            VolleyLog.a(e, "parseNetworkResponse UnsupportedEncodingException, the url=%s", new Object[]{this.getUrl()});
            mReturnCode = 65537;
            return Response.error(new ParseError(e));
        } catch (OutOfMemoryError error) {
            VolleyLog.b("Caught OOM for %d byte image, url=%s", new Object[]{response.data.length, this.getUrl()});
            mReturnCode = 65538;
            return Response.error(new ParseError(error));
        }
    }

    @Override
    public String getRequstName() {
        return "request_tv_list";
    }
}
