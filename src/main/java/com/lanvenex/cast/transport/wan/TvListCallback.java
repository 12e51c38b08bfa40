/*
 * Handles the server's TV list for WanDeviceScanner. Each TV that carries a tag with the same type
 * and value as the scanner's tag is logged, and if it is online, a push control request is sent
 * asking it for its LAN info with a "get_lan_info" direct message. MessageListener handles the
 * TV's answer. A failed list request calls startConnection so the websocket stays connected and
 * observed.
 */
package com.lanvenex.cast.transport.wan;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvenex.common.MyLog;
import com.lanvenex.projection.common.entity.TvInfo;
import com.lanvenex.projection.wan.https.HttpsHelper;
import com.lanvenex.projection.wan.https.IResponseCallback;
import com.lanvenex.projection.wan.https.body.request.ControlReq;
import com.lanvenex.projection.wan.https.body.response.TvListRes;
import com.lanvenex.projection.wan.websocket.entity.Tag;
import com.lanvenex.transmissionsdk.api.model.TmMessage;
import com.lanvenex.projection.b.session.PlayData;
import app.request.RespErrorData;

import java.util.ArrayList;

class TvListCallback implements IResponseCallback<TvListRes> {

    final WanDeviceScanner scanner;

    TvListCallback(WanDeviceScanner scanner) {
        this.scanner = scanner;
    }


    @Override
    public void onSuccess(TvListRes tvListRes, boolean b) {
        if (tvListRes != null && tvListRes.tvList != null) {
            MyLog.log(MyLog.LogType.INFOR, "WanDeviceScan", "getTvList:" + tvListRes.toString());
            ArrayList<TvInfo> tvList = new ArrayList<>();
            // The list is copied before iterating. The lock is this callback instance, and
            // requestTvList creates a new one for each request.
            synchronized (this) {
                tvList.addAll(tvListRes.tvList);
            }
            for (TvInfo tvInfo : tvList) {
                ArrayList<Tag> tvTags = tvInfo.tags;
                // With no scanner tag, for example after stopScan, no TV matches and nothing is
                // sent.
                if (scanner.tag != null && tvTags != null) {
                    for (Tag tag : tvTags) {
                        // A TV with several matching tags gets one request for each matching tag.
                        if (TextUtils.equals(tag.type, scanner.tag.type) && TextUtils.equals(tag.value, scanner.tag.value)) {
                            MyLog.info("WanDeviceScan", "getTvList find device:" + tvInfo.guid + " " + tvInfo.state);
                            if (TextUtils.equals("online", tvInfo.state)) {
                                ControlReq req = new ControlReq();
                                req.type = "push";
                                req.scene = "";
                                req.phone = PlayData.getInstance().getPhoneInfo();
                                req.tv = tvInfo;
                                // The current time in milliseconds is used as the request sequence
                                // number.
                                req.seq = System.currentTimeMillis();
                                req.op = "msg";
                                TmMessage message = new TmMessage();
                                message.head.cmd = "get_lan_info";
                                message.head.from = "cast";
                                req.directMsg = message.toString();
                                HttpsHelper.sendControlRequest(new Gson().toJson(req), new WanControlCallback(this));
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onFailure(RespErrorData respErrorData) {
        // Called before the logging, so the connection is ensured even when respErrorData is null.
        scanner.startConnection();
        if(respErrorData != null) {
            MyLog.log(MyLog.LogType.INFOR, "WanDeviceScan", "onFailure:"+  respErrorData.toString());
        } else {
            MyLog.log(MyLog.LogType.INFOR, "WanDeviceScan", "onFailure ,RespErrorData is empty");
        }
    }


}
