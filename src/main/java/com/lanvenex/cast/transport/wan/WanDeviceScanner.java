/*
 * Finds cast devices over the wide-area network by tag. startScan registers the tag, makes sure
 * the websocket is connected with MessageListener observing it, and asks the server for the TV
 * list. TvListCallback asks matching online TVs for their LAN info, and MessageListener reports
 * each answer to the ScanCallback. stopScan releases the tag and the callback and detaches both
 * listeners. One shared instance holds the state the helper classes read.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.wan.https.HttpsHelper;
import com.lanvenex.projection.wan.https.body.request.TvListReq;
import com.lanvenex.projection.wan.websocket.entity.Tag;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.projection.manager.TagManager;
import com.lanvenex.projection.websocket.WebsocketClientManager;
import com.lanvenex.projection.websocket.WebsocketClientManager.ClientListener;
import com.lanvenex.projection.b.transport.TransmissionErrorListener;

public class WanDeviceScanner {

    private volatile static WanDeviceScanner instance = null;

    /**
     * Package-visible so TvListCallback can match TV tags against it; null when no scan is
     * running.
     */
    Tag tag;

    /**
     * MessageListener reads this to report devices; stopScan clears it.
     */
    ScanCallback callback;

    private ClientListener connectionListener = new ConnectionListener(this);

    private TransmissionErrorListener messageListener = new MessageListener(this);

    public static WanDeviceScanner getInstance() {
        if (null == instance) {
            synchronized (WanDeviceScanner.class) {
                if (null == instance) {
                    instance = new WanDeviceScanner();
                }
            }
        }
        return instance;
    }

    interface ScanCallback {
        void onDeviceFound(DeviceWrapper deviceWrapper);
    }

    final void requestTvList() {
        TvListReq tvListReq = new TvListReq();
        String tvListReq2 = tvListReq.build(ProjectionHelper.getInstance().getPhoneInfo());
        HttpsHelper.sendTvListRequest(tvListReq2, new TvListCallback(this));
    }


    final void startConnection() {
        WebsocketClientManager client = WebsocketClientManager.getInstance();
        // 注册远端信息回调
        client.addObserver(messageListener);
        if (!client.isConnected()) {
            client.connect(null, connectionListener);
        }
    }

    public void stopScan() {
        // 回收tag资源
        TagManager.getInstance().removeTag(tag);
        tag = null;
        callback = null;
        WebsocketClientManager client = WebsocketClientManager.getInstance();
        // 移除监听器
        client.removeListener(connectionListener);
        // 去除回调
        client.removeObserver(messageListener);
        if (client.isConnected()) {
            client.addListener(connectionListener);
        }

    }

    public void startScan(Tag tag, ScanCallback callback) {
        // A null tag returns before any state changes, so an earlier scan's tag and callback stay
        // in place.
        if (tag == null) {
            MyLog.error("WanDeviceScan", "startScan fail,can't find tag");
            return;
        }
        this.callback = callback;
        this.tag = tag;
        TagManager.getInstance().addTag(tag);
        startConnection();
        requestTvList();
    }
}
