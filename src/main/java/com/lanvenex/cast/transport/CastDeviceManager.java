/*
 * Holds the app's single cast connection state and drives connecting, disconnecting and
 * reconnecting through the projection library. The constructor registers the connection and
 * message listeners, which call back into onDeviceDisconnected and onDeviceConnected; these update
 * the shared DeviceConnection under lock, push a connected-state event to the Hippy page and stop
 * or start scanning. JS-exposed methods connect to a given or last saved device and report the
 * current one, and a device found while disconnected with the remembered guid is reconnected after
 * a delay.
 */
package com.lanvenex.cast.transport;

import android.text.TextUtils;
import android.widget.Toast;

import com.lanvenex.aiagent.base.ui.ToastUtils;
import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.transport.device.DeviceUtils;
import com.lanvenex.cast.transport.model.DeviceBean;
import com.lanvenex.cast.transport.model.DeviceConnection;
import com.lanvenex.cast.transport.model.DeviceUpdateInfo;
import com.lanvenex.cast.transport.wan.DeviceConnectedEvent;
import com.lanvenex.cast.transport.wan.DeviceManager;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.remotedevicehelp.sdk.core.transport.TransportClient;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.TmMessage;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;

public class CastDeviceManager {
    private static final String LOG_TAG = "CastDeviceManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CastDeviceManager instance = null;
    private CastDeviceConnectedListener deviceListener = null;
    private CastDeviceMessageListener messageListener = null;
    private DeviceConnection connectState = null;
    /**
     * Guards every read and write of connectState's fields.
     */
    private final Object lock = new Object();
    /**
     * One reusable task: onDeviceFound overwrites its device before rescheduling, so when it runs
     * it connects the latest matching device.
     */
    ReconnectTask reconnectTask;

    public static CastDeviceManager getInstance() {
        if (null == instance) {
            synchronized (CastDeviceManager.class) {
                if (null == instance) {
                    instance = new CastDeviceManager();
                }
            }
        }
        return instance;
    }

    private CastDeviceManager() {
        reconnectTask = new ReconnectTask();
        deviceListener = new CastDeviceConnectedListener();
        // Listeners are registered when the singleton is first built, so projection callbacks
        // reach this class only after the first getInstance call.
        ProjectionHelper.getInstance().setConnectionListener(deviceListener);

        messageListener = new CastDeviceMessageListener();
        ProjectionHelper.getInstance().setPlayerListener(messageListener);
        ProjectionHelper.getInstance().setMessageListener(messageListener);

        hippyNotifier = new DeviceConnectedEvent();
        connectState = new DeviceConnection();
    }

    /**
     * Stops scanning and asks the library to connect; the outcome is not returned here but
     * reported through the listeners registered in the constructor, and connectState is left
     * untouched.
     */
    private void connectInner(DeviceInfo deviceInfo) {
        PLog.info(LOG_TAG, "innerConnectDevice:" + deviceInfo.ipAddr + ":" + deviceInfo.port + " " + deviceInfo.name);

        DeviceManager.getInstance().stopScan();
        ProjectionHelper.getInstance().connect(DeviceUtils.wrap(deviceInfo));
    }

    /**
     * Writes the keys loadLastDevice reads back; only onDeviceConnected calls it, so the saved
     * entry is the last device that confirmed a connection.
     */
    private void saveLastDevice(DeviceInfo info) {
        DeviceUtils.saveString("ip", info.ipAddr);
        DeviceUtils.saveInt("port", info.port);
        DeviceUtils.saveString("name", info.name);
        DeviceUtils.saveString("guid", info.guid);
    }

    /**
     * Called for the cast_connect reply. The state is set before notifyConnectedChanged(1) so the
     * event carries this device, and before sendSyncMessage because sendMessage2 refuses to send
     * without a recorded deviceInfo.
     */
    public void onDeviceConnected(DeviceInfo info) {
        PLog.info(LOG_TAG, "onConnected:" + info.ipAddr + ":" + info.port + " " + info.name);

        DeviceManager.getInstance().stopScan();
        synchronized (lock) {
            connectState.deviceInfo = info;
            connectState.connected = true;
        }

        notifyConnectedChanged(1);

        TVStatusManager.getInstance().sendSyncMessage();

        saveLastDevice(info);
    }

    /**
     * errCode 0 and success are returned as soon as the connect is requested, including when
     * connect returns early for an already connected device; the actual connection is announced
     * later through the connected-state event.
     */
    @JsApiMethod(receiveModule = "DeviceManager", receiveFunction = "connectDevice")
    public void connectDevice(JSONObject params, HippyMap result) {
        PLog.info(LOG_TAG, "connectDevice:" + params.toString());

        DeviceInfo deviceInfo = DeviceUtils.parseDeviceInfo(params);
        connect(deviceInfo);

        result.from(DeviceUtils.toBean(deviceInfo).toHippyMap());
        result.pushInt("errCode", 0);
        result.pushString("errMsg", "success");
    }

    @JsApiMethod(receiveModule = "DeviceManager", receiveFunction = "connectLastDevice")
    public void connectLastDevice(JSONObject params, HippyMap result) {
        // loadLastDevice never returns null; with nothing saved it holds empty strings and port 0.
        DeviceInfo deviceInfo = loadLastDevice();
        PLog.info(LOG_TAG, "connectLastDevice:" + deviceInfo.toString());

        // Both an IP and a positive port are required: for example a saved IP with port 0 is
        // answered with errCode 1, no devices.
        if (!TextUtils.isEmpty(deviceInfo.ipAddr) && deviceInfo.port > 0) {
            connect(deviceInfo);
            result.from(DeviceUtils.toBean(deviceInfo).toHippyMap());
            result.pushInt("errCode", 0);
            result.pushString("errMsg", "success");
        } else {
            result.from(DeviceUtils.toBean(deviceInfo).toHippyMap());
            result.pushInt("errCode", 1);
            result.pushString("errMsg", "no devices");
        }
    }

    /**
     * The event is sent before connected is cleared, and deviceInfo is kept, so the event still
     * describes the last device and onDeviceFound can match it. The scan starts only after that,
     * so a device it finds at once is already seen as disconnected and gets reconnected.
     */
    public void onDeviceDisconnected(DeviceInfo info) {
        notifyConnectedChanged(0);
        synchronized (lock) {
            connectState.connected = false;
        }
        DeviceManager.getInstance().startScan();

        TVStatusManager.getInstance().reset();
    }

    @JsApiMethod(receiveModule = "DeviceManager", receiveFunction = "getConnectedDevice")
    public void getConnectedDevice(JSONObject params, HippyMap result) {
        synchronized (lock) {
            // After a disconnect deviceInfo is kept but connected is false, so this answers
            // isConnected 0 with no device fields.
            if (null == connectState.deviceInfo || TextUtils.isEmpty(connectState.deviceInfo.ipAddr) || !connectState.connected) {
                result.pushInt("isConnected", 0);
            } else {
                DeviceBean bean = DeviceUtils.toBean(connectState.deviceInfo);
                result.from(bean.toHippyMap());
                result.pushInt("isConnected", 1);
            }
        }
        PLog.info(LOG_TAG, "getConnectedDevice：" + result.toString());

    }

    public void setDeviceState(DeviceUpdateInfo info) {
        synchronized (lock) {
            connectState.updateInfo = info;
        }
    }

    /**
     * sn and extra are copied into a new object under the lock, so a later setDeviceState does not
     * alter what the caller got back.
     */
    public DeviceUpdateInfo getDeviceState() {
        DeviceUpdateInfo info = new DeviceUpdateInfo();
        synchronized (lock) {
            info.sn = connectState.updateInfo.sn;
            info.extra = connectState.updateInfo.extra;
        }
        return info;
    }

    /**
     * Only acts while disconnected with a remembered device and a matching guid; TextUtils.equals
     * treats two null guids as equal, so they match too.
     */
    public void onDeviceFound(DeviceInfo info) {
        PLog.info(LOG_TAG, "onDeviceFound:" + info.ipAddr + ":" + info.port + " " + info.name);

        synchronized (lock) {
            if (!connectState.connected && null != connectState.deviceInfo) {
                if (TextUtils.equals(info.guid, connectState.deviceInfo.guid)) {
                    reconnectTask.device = info;
                    ThreadUtils.removeWorkerCallbacks(reconnectTask);
                    // 5 * 1000 is a 5000 ms delay; the pending copy of the task is removed first,
                    // so repeated finds within that window restart the wait instead of queuing
                    // several connects.
                    ThreadUtils.runOnWorkerThreadDelayed(reconnectTask, 5 * 1000);
                }
            }
        }
    }

    private class ReconnectTask implements Runnable {
        public ReconnectTask() {
        }

        @Override
        public void run() {
            // Calls connectInner directly, skipping connect's same-device check;
            // connectState.deviceInfo keeps the earlier entry with the same guid rather than this
            // newly found info.
            connectInner(device);
        }

        public DeviceInfo device;
    }

    private DeviceInfo loadLastDevice() {
        DeviceInfo info = new DeviceInfo();
        info.ipAddr = DeviceUtils.getString("ip", "");
        info.port = DeviceUtils.getInt("port", 0);
        info.name = DeviceUtils.getString("name", "");
        info.guid = DeviceUtils.getString("guid", "");

        return info;
    }

    /**
     * Only deviceInfo is checked, so a message is still sent to the last device after a
     * disconnect; with no device ever recorded it shows a toast and returns false.
     */
    public boolean sendMessage2(TmMessage message) {
        PLog.debug(LOG_TAG, "sendMessage:" + message.toString());

        synchronized (lock) {
            if (null != connectState.deviceInfo) {
                TransportClient.getInstance().sendMessage(message, connectState.deviceInfo);
                return true;
            } else {
                ToastUtils.showToast(AppContext.getContext(), "请先连接到投屏设备", Toast.LENGTH_LONG);
                PLog.error(LOG_TAG, "sendMessage fail,can't find mConnectDeviceInfo");
                return false;
            }
        }
    }

    /**
     * Returns the shared recorded object, which stays set after a disconnect, so a non-null result
     * does not mean a live connection.
     */
    public DeviceInfo getConnectedDeviceInfo() {
        synchronized (lock) {
            if (null != connectState) {
                return connectState.deviceInfo;
            } else {
                return new DeviceInfo();
            }
        }
    }

    /**
     * Skips only when the target is the same device as the recorded one and connected is true.
     * Example: recorded guid G and connected, a request for G logs and returns; with connected
     * false it reconnects. The target is recorded first so later connect and disconnect events
     * describe it.
     */
    public void connect(DeviceInfo deviceInfo) {
        synchronized (lock) {
            if (!isSameDevice(connectState.deviceInfo, deviceInfo) || !connectState.connected) {
                connectState.deviceInfo = deviceInfo;
            } else {
                PLog.info(LOG_TAG, "connectDevice this device is connected");
                return;
            }
        }
        connectInner(deviceInfo);
    }

    /**
     * Equal non-empty guid or equal IP plus port counts as the same device.
     */
    private boolean isSameDevice(DeviceInfo deviceInfo1, DeviceInfo deviceInfo2) {
        // Null on either side never counts as the same, so the first connect always goes ahead; a
        // device with an empty guid can still match through IP and port.
        if (null != deviceInfo1 && null != deviceInfo2) {
            if ((!TextUtils.isEmpty(deviceInfo1.guid) && TextUtils.equals(deviceInfo1.guid, deviceInfo2.guid)) ||
                    (TextUtils.equals(deviceInfo1.ipAddr, deviceInfo2.ipAddr) && deviceInfo1.port == deviceInfo2.port)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * state is 1 on connect and 0 on disconnect, as the callers pass it; the bean is built under
     * the lock but the event is sent outside it, and a null bean only logs an error.
     */
    private void notifyConnectedChanged(int state) {
        DeviceBean deviceBean;
        synchronized (lock) {
            deviceBean = DeviceUtils.toBean(connectState.deviceInfo);
        }
        if (null != deviceBean) {
            HippyMap bean = deviceBean.toHippyMap();
            bean.pushInt("isConnected", state);
            hippyNotifier.sendEvent(bean);
            PLog.info(LOG_TAG, "notifyHippyConnectedEvent:" + bean.toString());
        } else {
            PLog.error(LOG_TAG, "notifyHippyConnectedEvent can't find deviceBean");
        }
    }

    private DeviceConnectedEvent hippyNotifier = null;
}
