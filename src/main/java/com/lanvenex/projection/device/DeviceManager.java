/*
 * Runs a device search that feeds one string-keyed map from two sources. One is a local network
 * scan, whose results arrive through DeviceScanCallback. The other is an HTTPS request for the TV
 * list, whose reply goes to TvListCallback. Both callbacks read and write devices and report to
 * the same listener, which may be null.
 */
package com.lanvenex.projection.device;

import android.content.Context;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.wan.https.HttpsHelper;
import com.lanvenex.projection.wan.https.body.request.TvListReq;
import com.lanvenex.projection.play.DlnaManager;
import com.lanvenex.projection.a.callback.DeviceScanListener;
import com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceManager implements DlnaManager {
    static final String TAG = "QQLiveTVDeviceManager";
    private Context context;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The map is concurrent because the scan callback and the HTTPS callback may update it from
     * different threads.
     */
    ConcurrentHashMap<String, DeviceWrapper> devices = new ConcurrentHashMap<>();
    DeviceScanListener listener;
    IScanTaskCallBack scanCallback = new DeviceScanCallback(this);

    public DeviceManager(Context context) {
        this.context = context;
    }

    @Override
    public void startSearch() {
        MyLog.log(MyLog.LogType.INFOR, "QQLiveTVDeviceManager", "startScan");
        // Each search starts from an empty map. The local scan is queued on the single-thread
        // executor while the TV list request goes out at once, so the two sources may finish in
        // either order.
        this.devices.clear();
        this.executor.execute(new ScanStartTask(this));
        HttpsHelper.sendTvListRequest(new TvListReq().build(ProjectionHelper.getInstance().getPhoneInfo()), new TvListCallback(this));
    }

    @Override
    public void setScanListener(DeviceScanListener deviceScanListener) {
        this.listener = deviceScanListener;
    }
}
