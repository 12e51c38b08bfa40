/*
 * Watches for a cast device after a network setting change. start arms a task that, ten seconds
 * later on the main thread, marks detection active and starts a hotspot scan for the given ssid.
 * onDeviceFound then either notifies the callback and connects, which ends detection, or, outside
 * detection, connects only when the phone's Wi-Fi ssid starts with "Auroracast". stop cancels the
 * pending task and clears the flag.
 */
package com.lanvenex.cast.transport.detection;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.transport.CastDeviceManager;
import com.lanvenex.cast.transport.wan.DeviceManager;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

public class NetSettingDetector {
    private volatile static NetSettingDetector instance = null;
    private static volatile Object lock = new Object();
    private boolean detecting = false; /* 记录我们是否正在检测中 */
    private DetectionCallback callback = null;
    private long startTime = 0;
    /**
     * A single Runnable is reused across start calls, so removeMainCallbacks can cancel the
     * pending run by identity.
     */
    private DetectionTask timeoutTask = null;

    public void stop() {
        PLog.info("NetSettingDetection", "stop:" + System.currentTimeMillis());
        if (timeoutTask != null) {
            // This cancels only a run that has not yet fired. If the scan already started,
            // clearing detecting sends later onDeviceFound calls down the ssid path.
            ThreadUtils.removeMainCallbacks(timeoutTask);
        }
        detecting = false;
    }

    public static NetSettingDetector getInstance() {
        if (null == instance) {
            synchronized (NetSettingDetector.class) {
                if (null == instance) {
                    instance = new NetSettingDetector();
                }
            }
        }
        return instance;
    }

    public void start(String ssid, DetectionCallback callback) {
        startTime = System.currentTimeMillis();
        this.callback = callback;
        PLog.info("NetSettingDetection", "start:" + startTime + " ssid:" +ssid);

        // The task is reused and takes the latest ssid.
        if (timeoutTask != null) {
            ThreadUtils.removeMainCallbacks(timeoutTask);
            timeoutTask.ssid = ssid;
        } else {
            timeoutTask = new DetectionTask(ssid);
        }
        // Example: start at time T schedules the run for T+10000 ms. Calling start again at T+4000
        // cancels that run and reschedules it for T+14000.
        ThreadUtils.runOnMainThreadDelayed(timeoutTask, 10 * 1000);
    }

    public void onDeviceFound(DeviceInfo deviceInfo) {
        long currentTime = System.currentTimeMillis();
        PLog.info("NetSettingDetection",  "onNewDeviceFounded startTime:" + startTime + " currentTime:" + currentTime + " isDetection:" + detecting);
        // The first device found while detecting uses up the window: it notifies and connects,
        // then detecting is reset, so a second device takes the else branch.
        if (detecting) {
            if (callback != null) {
                callback.onDetected();
                CastDeviceManager.getInstance().connect(deviceInfo);
            } else {
                PLog.info("NetSettingDetection",  "onNewDeviceFounded can't find mIOnNetSetting");
            }
            detecting = false;
        } else {
            String ssid = NetworkUtils2.getWifiSsid(AppContext.getContext());
            PLog.info("NetSettingDetection",  "onNewDeviceFounded ssid:" + ssid);
            if (!TextUtils.isEmpty(ssid) && ssid.startsWith("Auroracast")) {
                CastDeviceManager.getInstance().connect(deviceInfo);
            }
        }
    }


    private class DetectionTask implements Runnable {
        public String ssid;
        public DetectionTask(String ssid) {
            this.ssid = ssid;
        }
        @Override
        public void run() {
            detecting = true;

            DeviceManager.getInstance().startHotspotScan(ssid);
        }
    }
}
