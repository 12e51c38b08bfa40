/*
 * Parses text messages pushed from the server for WanDeviceScanner. A "tv_list" status makes the
 * scanner fetch the TV list again. A "msg" status carries a direct JSON message; when its head cmd
 * is "get_lan_info", the body's ip, port, name and guid become a DeviceInfo that is reported to
 * the scanner's callback. Anything else, and any parse failure, is logged and dropped.
 */
package com.lanvenex.cast.transport.wan;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvenex.common.MyLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.wan.websocket.body.response.MsgRes;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import org.json.JSONObject;

class MessageListener implements TransmissionErrorListener {

    final WanDeviceScanner scanner;

    MessageListener(WanDeviceScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onTransmissionFailed(DeviceWrapper wrapper, Object message, TransmissionException exception) {
        MyLog.info("WanDeviceScan", "onMessage:" + message.toString());
        // Only String payloads are handled; other object types are logged above and otherwise
        // ignored.
        if (message instanceof String) {
            try {
                // Gson parse errors, like a JSONException from new JSONObject below, end in the
                // final catch, which logs and drops the message.
                MsgRes msgRes = new Gson().fromJson((String) message, MsgRes.class);
                if(msgRes != null && msgRes.msg != null) {
                    if (TextUtils.equals("tv_list", msgRes.msg.statusType)) {
                        MyLog.info("WanDeviceScan", "onMessage want to get tv list");
                        scanner.requestTvList();
                    } else if (TextUtils.equals("msg", msgRes.msg.statusType)) {
                        String msg = msgRes.msg.directMsg;
                        MyLog.info("WanDeviceScan", "onMessage get lan info:" + msg);
                        if (msg != null) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            // directMsg is itself a JSON string nested in the response, shaped
                            // like
                            // {"head":{"cmd":"get_lan_info"},"body":{"ip":...,"port":...,"name":...,"guid":...}}.
                            JSONObject jsonObject = new JSONObject(msg);
                            JSONObject head = jsonObject.optJSONObject("head");
                            if (head != null && TextUtils.equals("get_lan_info", head.optString("cmd"))) {
                                JSONObject body = jsonObject.optJSONObject("body");
                                if (body != null) {
                                    deviceInfo.ipAddr = body.optString("ip");
                                    // Missing text fields read as empty strings and a missing port
                                    // reads as 0. The DeviceInfo is reported anyway.
                                    deviceInfo.port = body.optInt("port");
                                    deviceInfo.name = body.optString("name");
                                    deviceInfo.guid = body.optString("guid");

                                    DeviceWrapper deviceWrapper = new DeviceWrapper(1, 1, deviceInfo);
                                    // stopScan clears the callback, so a reply that arrives after
                                    // the scan stops is parsed but not reported.
                                    if(scanner.callback != null) {
                                        scanner.callback.onDeviceFound(deviceWrapper);
                                    }
                                } else {
                                    MyLog.error("WanDeviceScan", "can't find body");
                                }
                            } else {
                                MyLog.error("WanDeviceScan", "not my cmd");
                            }
                        }
                    }
                }

            } catch (Exception e) {
                MyLog.error("WanDeviceScan", "onMessage Exception:" + e.getMessage());
            }
        }
    }
}
