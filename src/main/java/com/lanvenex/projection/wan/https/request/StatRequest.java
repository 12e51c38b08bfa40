/*
 * Status request posted to the stats path, reusing the base CommonRes parsing; the stage host is
 * used while the session is started.
 */
package com.lanvenex.projection.wan.https.request;

import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.projection.wan.https.body.response.CommonRes;

public class StatRequest extends BaseRequest<CommonRes> {

    public StatRequest(String content) {
        // Same method code and retry count as the other requests here, then the body.
        super(1, null, 3, null);
        super.setContent(content);
    }

    @Override
    protected String makeRequestUrl() {
        String url;

        if (SessionManager.getInstance().isStarted()) {
            url = String.format("https://%s/tv/cast/stats", "stage.cast-server.example");
        } else {
            url = String.format("https://%s/tv/cast/stats", "prod.cast-server.example");
        }

        return url;
    }

    @Override
    public String getRequstName() {
        return "request_status";
    }
}
