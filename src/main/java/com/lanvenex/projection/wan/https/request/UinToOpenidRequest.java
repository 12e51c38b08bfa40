/*
 * Sends a uin_to_openid request: the body from setContent goes to the uin_to_openid path, on the
 * stage host while the session is started and the prod host otherwise. The reply is parsed
 * straight into a UserDetailInfo rather than a CommonRes. Parse failures are handled the same way
 * as in the base class.
 */
package com.lanvenex.projection.wan.https.request;

import com.google.gson.Gson;
import com.lanvenex.common.MyLog;
import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.projection.common.entity.UserDetailInfo;
import com.lanvenex.tencent.volley.NetworkResponse;
import com.lanvenex.tencent.volley.ParseError;
import com.lanvenex.tencent.volley.Response;
import com.lanvenex.tencent.volley.VolleyLog;
import com.lanvenex.tencent.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class UinToOpenidRequest extends BaseRequest<UserDetailInfo> {

    public UinToOpenidRequest(String content) {
        super(1, null, 3, null);
        // setContent logs only the body's length, not the body itself.
        super.setContent(content);
    }

    @Override
    protected String makeRequestUrl() {
        String url;

        if (SessionManager.getInstance().isStarted()) {
            url = String.format("https://%s/tv/cast/uin_to_openid", "stage.cast-server.example");
        } else {
            url = String.format("https://%s/tv/cast/uin_to_openid", "prod.cast-server.example");
        }

        return url;
    }

    /**
     * Unlike the raw Response in the sibling requests, this override is typed, so the parsed value
     * is checked as UserDetailInfo at compile time.
     */
    @Override
    protected Response<UserDetailInfo> parseNetworkResponse(NetworkResponse response) {
        try {

            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            MyLog.info(TAG, "response content:" + jsonString);

            Gson gson = new Gson();
            // Gson fills the UserDetailInfo fields from matching JSON keys and ignores keys that
            // have no field.
            UserDetailInfo userDetailInfo = gson.fromJson(jsonString, UserDetailInfo.class);

            return Response.success(userDetailInfo, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            VolleyLog.a(e, "parseNetworkResponse UnsupportedEncodingException, the url=%s", new Object[]{this.getUrl()});
            // Uses the same failure codes as the base class.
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
        return "request_uin_to_openid";
    }
}
