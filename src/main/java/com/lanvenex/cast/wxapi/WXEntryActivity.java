/*
 * Routes intents delivered to this activity into IWXAPI.handleIntent, with the activity itself as
 * the event handler, and then finishes it. The API object comes from the WxOpenApi singleton.
 * Incoming requests and responses go to that singleton's dispatchReq and dispatchResp.
 */
package com.lanvenex.cast.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvenex.cast.framework.core.social.WxOpenApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    /**
     * A null wxApi skips handling. Any exception from handleIntent is caught and printed, so a bad
     * intent cannot crash the activity.
     */
    private void handleWxIntent(Intent intent){
        try {
            if(wxApi != null)
                wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is fetched once per creation. onNewIntent reuses this stored reference.
        wxApi = WxOpenApi.getInstance().getApi();
        handleWxIntent(getIntent());
        // The activity is finished whether or not handling succeeded.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleWxIntent(intent);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        // finish is called here only when the dispatcher returns true.
        if (WxOpenApi.getInstance().dispatchReq(req)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (WxOpenApi.getInstance().dispatchResp(resp)) {
            finish();
        }
    }
}
