/*
 * Routes scan events to callbacks registered by scan type: 1 for devices flagged as having the app
 * installed, 2 for the rest, and 4 for every routed device. onDeviceFound and onDeviceLost accept
 * an Object and drop anything that is not a DeviceInfo. They correct the install flag from the
 * guid, pick the callback for the resolved type and then also notify type 4. Scan lifecycle events
 * go to every registered callback. setCallback replaces any earlier callback of the same type and
 * replays the devices held in the two cached maps; nothing here removes a callback.
 */
package com.lanvenex.remotedevicehelp.sdk.enternal;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.util.concurrent.ConcurrentHashMap;

public class ScanTask {
    private static final String TAG = "ScanTask";
    /**
     * Cached type 1 devices, replayed to a type 1 or type 4 callback when it registers.
     */
    private ConcurrentHashMap<String, DeviceInfo> mKtcpDevices;
    private ConcurrentHashMap<Integer, IScanTaskCallBack> mScanCallbacks; // 发现回调接口
    /**
     * Cached type 2 devices, replayed to a type 2 or type 4 callback when it registers.
     */
    private ConcurrentHashMap<String, DeviceInfo> mHardwareDevices;
    private static volatile ScanTask mInstance = null;

    private ScanTask() {
        mKtcpDevices = new ConcurrentHashMap<String, DeviceInfo>();
        mHardwareDevices = new ConcurrentHashMap<String, DeviceInfo>();
        mScanCallbacks = new ConcurrentHashMap<Integer, IScanTaskCallBack>();
    }

    /**
     * Never returns 4, so the all-devices callback is reached only by the separate lookup in the
     * event handlers and gets each event once.
     */
    private int getDeviceScanType(DeviceInfo device) {
        if (device != null) {

            if (device.isInstallApp) {
                return 1; // ktcp
            } else {
                return 2; // hardware
            }

        }
        return -1;
    }

    /**
     * The volatile field plus double-checked locking gives one shared instance across threads.
     */
    public static ScanTask getInstance() {
        if (mInstance == null) {
            synchronized (ScanTask.class) {
                if (mInstance == null) {
                    mInstance = new ScanTask();
                }
            }
        }
        return mInstance;
    }

    public void onDeviceFound(Object deviceinfo) {
        if (deviceinfo instanceof DeviceInfo) {
            DeviceInfo device = (DeviceInfo) deviceinfo;
            MyLog.info("ScanTask", "onDeviceFound " + device.toJSONObject().toString());
            // With no callback registered at all, the device is only logged; it is not cached for
            // later replay.
            if (mScanCallbacks.size() > 0) {
                // A device with a guid is treated as having the app, so its flag is forced to true
                // before routing: isInstallApp false with a non-empty guid ends up as type 1
                // instead of 2.
                if (!device.isInstallApp && !TextUtils.isEmpty(device.guid)) {
                    MyLog.error("ScanTask", "onDeviceFound " + device.toJSONObject().toString() + " isInstall flag wrong");
                    device.isInstallApp = true;
                }
                // Nameless devices are dropped after the flag correction and reach no callback,
                // type 4 included.
                if (TextUtils.isEmpty(device.name)) {
                    MyLog.debug("ScanTask", "onDeviceFound " + device.toJSONObject().toString() + " name flag wrong");
                    return;
                }
                int type = getDeviceScanType(device);
                IScanTaskCallBack scanCallback = mScanCallbacks.get(type);
                if (scanCallback != null) {

                    MyLog.error("ScanTask", "onDeviceFound scanType:" + type + " scanTaskCallBack:" + scanCallback);
                    scanCallback.onDeviceFound(device);
                } else {
                    MyLog.error("ScanTask", "onDeviceFound " + device.toJSONObject().toString() + " scanType:" + type + " mScanCallback no found");

                }
                // Type 4 is notified after, and independently of, the type-specific callback, even
                // when that one is missing.
                IScanTaskCallBack allCallback = mScanCallbacks.get(4);
                if (allCallback != null) {
                    allCallback.onDeviceFound(device);
                }
            } else {
                MyLog.error("ScanTask", "onDeviceFound " + device.toJSONObject().toString() + " mScanCallback no found");
            }
        } else {
            MyLog.error("ScanTask", "onDeviceFound fail,deviceinfo is wrong,deviceinfo:" + deviceinfo);
        }
    }

    /**
     * Unlike found events, lost events are not filtered by name; the install flag is corrected the
     * same way as on discovery, so the loss is routed to the same callback as the find.
     */
    public void onDeviceLost(Object deviceinfo) {
        if (deviceinfo instanceof DeviceInfo) {
            DeviceInfo device = (DeviceInfo) deviceinfo;

            MyLog.info("ScanTask", "onDeviceLost " + device.toJSONObject().toString());
            if (mScanCallbacks.size() > 0) {
                if (!device.isInstallApp && !TextUtils.isEmpty(device.guid)) {
                    device.isInstallApp = true;
                }
                int type = getDeviceScanType(device);
                IScanTaskCallBack scanCallback = mScanCallbacks.get(type);
                if (scanCallback != null) {
                    scanCallback.onDeviceLost(device);
                } else {
                    MyLog.error("ScanTask", "onDeviceLost " + device.toJSONObject().toString() + " scanType:" + type + " mScanCallback no found");

                }
                IScanTaskCallBack allCallback = mScanCallbacks.get(4);
                if (allCallback != null) {
                    allCallback.onDeviceLost(device);

                }
            } else {
                MyLog.error("ScanTask", "onDeviceLost " + device.toJSONObject().toString() + " mScanCallback no found");
            }
        } else {
            MyLog.error("ScanTask", "onDeviceLost fail,deviceinfo is wrong,deviceinfo:" + deviceinfo);
        }
    }


    public void onScanCancel() {
        MyLog.info("ScanTask", "onScanCancel");
        if (mScanCallbacks.size() > 0) {
            // Lifecycle events go to every registered callback whatever its type, so a type 1 and
            // a type 4 callback both see one cancel.
            for (IScanTaskCallBack scanTaskCallBack : mScanCallbacks.values()) {
                scanTaskCallBack.onScanCancel();
            }
        } else {
            MyLog.error("ScanTask", "onScanCancel mScanCallback is empty");
        }
    }

    public void onScanError(int msgCode) {
        MyLog.info("ScanTask", "onScanError:" + msgCode);
        if (mScanCallbacks.size() > 0) {
            for (IScanTaskCallBack scanTaskCallBack : mScanCallbacks.values()) {
                scanTaskCallBack.onScanError(msgCode);
            }
        } else {
            MyLog.error("ScanTask", "onScanError mScanCallback is empty");
        }
    }

    public void onScanFinished() {
        if (mScanCallbacks.size() > 0) {
            for (IScanTaskCallBack scanTaskCallBack : mScanCallbacks.values()) {
                scanTaskCallBack.onScanFinished();
            }
        } else {
            MyLog.error("ScanTask", "onScanFinished mScanCallback is empty");
        }
    }

    public void onScanStarted() {
        MyLog.info("ScanTask", "onScanStarted");
        if (mScanCallbacks.size() > 0) {
            for (IScanTaskCallBack scanTaskCallBack : mScanCallbacks.values()) {
                scanTaskCallBack.onScanStarted();
            }
        } else {
            MyLog.error("ScanTask", "onScanStarted mScanCallback is empty");
        }
    }

    /**
     * RDSDKMgr.startScan registers through here. A null callback is ignored and nothing is
     * replayed; any type other than 1, 2 or 4 is stored and gets lifecycle events but no device
     * events.
     */
    void setCallback(int scanType, IScanTaskCallBack callBack) {
        MyLog.error("ScanTask", "setCallback scanType:" + scanType);
        if (callBack != null) {
            mScanCallbacks.put(scanType, callBack);
            switch (scanType) {
                case 1:

                    // Replay runs synchronously on the caller's thread before setCallback returns.
                    for (DeviceInfo device : mKtcpDevices.values()) {
                        MyLog.error("ScanTask", "setCallback save ktcp device:" + device.toJSONObject().toString());

                        callBack.onDeviceFound(device);
                    }
                    break;
                case 2:
                    for (DeviceInfo device : mHardwareDevices.values()) {
                        MyLog.error("ScanTask", "setCallback save hardware device:" + device.toJSONObject().toString());

                        callBack.onDeviceFound(device);
                    }
                    break;
                case 4:
                    // Type 4 gets both caches, type 1 devices first.
                    for (DeviceInfo device : mKtcpDevices.values()) {

                        MyLog.error("ScanTask", "setCallback save ktcp device:" + device.toJSONObject().toString());

                        callBack.onDeviceFound(device);
                    }
                    for (DeviceInfo device : mHardwareDevices.values()) {
                        MyLog.error("ScanTask", "setCallback save hardware device:" + device.toJSONObject().toString());

                        callBack.onDeviceFound(device);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
