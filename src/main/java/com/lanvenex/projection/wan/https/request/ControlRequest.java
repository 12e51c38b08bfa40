/*
 * Control request posted to the push path; the stage host is used while the session is started,
 * and the prod host otherwise.
 */
package com.lanvenex.projection.wan.https.request;

import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.projection.wan.https.body.response.CommonRes;

public class ControlRequest extends BaseRequest<CommonRes> {

    public ControlRequest(String content) {
        // Method code 1 and retry count 3, with no URL or error listener; the body is set right
        // after.
        super(1, null, 3, null);
        super.setContent(content);
    }

    @Override
    protected String makeRequestUrl() {
        String url;

        if (SessionManager.getInstance().isStarted()) {
            url = String.format("https://%s/tv/cast/push", "stage.cast-server.example");
        } else {
            url = String.format("https://%s/tv/cast/push", "prod.cast-server.example");
        }

        return url;
    }

    @Override
    public String getRequstName() {
        return "request_control";
    }
}
