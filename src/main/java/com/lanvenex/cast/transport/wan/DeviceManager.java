/*
 * Maintains the list of cast-capable devices the phone can see and drives discovery over LAN and
 * WAN. LAN search runs through ScanController and the projection library, and WAN search through
 * WanDeviceScanner with a "hotspot" tag. Both feed addDevice, which drops stale entries by guid
 * and keys devices by "ip:port". Network callbacks from the base class restart or stop scanning,
 * and each change to the map is pushed to Hippy through DeviceSearchEvent. init must run first,
 * because it creates that event and the scan controller.
 */
package com.lanvenex.cast.transport.wan;

import android.text.TextUtils;

import com.lanvenex.aiagent.base.thread.ThreadUtils;
import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.network.status.BluetoothStateObserver;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.cast.transport.CastDeviceManager;
import com.lanvenex.cast.transport.detection.NetSettingDetector;
import com.lanvenex.cast.transport.device.DeviceUtils;
import com.lanvenex.cast.transport.model.CastGetDeviceListBean;
import com.lanvenex.cast.transport.model.DeviceListEvent;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.projection.a.callback.DeviceScanListener;
import com.lanvenex.projection.wan.websocket.entity.Tag;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DeviceManager extends BluetoothStateObserver {
    private static volatile DeviceManager instance;
    private ConcurrentHashMap<String, DeviceWrapper> devices = new ConcurrentHashMap<>();
    /**
     * Null until init; notifyHippy skips sending while it is null.
     */
    private DeviceSearchEvent searchEvent = null;
    private ScanController scanController = null;
    /**
     * Records that a scan was requested, so that a later network reconnect resumes it. Only
     * stopScan clears it; onNetworkLost does not.
     */
    private boolean scanStarted = false;
    /**
     * Set only by startHotspotScan and cleared on network loss; it lets startScanInternal fall
     * back to a WAN search when LAN scanning is not allowed.
     */
    private Tag wanTag = null;
    private WanDeviceScanner.ScanCallback wanListener = new DeviceStatusListener(this);
    private DeviceScanListener deviceFoundCallback = new DeviceFoundCallback(this);

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the found-callback, creates the Hippy event and scan controller, and subscribes to
     * network changes; a second call replaces the event and controller with new ones.
     */
    public void init() {
        PLog.info("DeviceManager", "init");
        ProjectionHelper.getInstance().setSearchCallback(deviceFoundCallback);
        searchEvent = new DeviceSearchEvent();

        scanController = new ScanController();
        NetworkEngine.getInstance().setNetworkChangeListener(this);
    }

    void addDevice(DeviceWrapper deviceWrapper) {
        String deviceKey = ((DeviceInfo) deviceWrapper.getDevice()).ipAddr + ":" + ((DeviceInfo) deviceWrapper.getDevice()).port;

        //如果Ip地址和端口和已知设备的地址或端口不一致，则删除老设备
        for (Map.Entry<String, DeviceWrapper> entry : devices.entrySet()) {
            DeviceInfo deviceInfo = (DeviceInfo) entry.getValue().getDevice();
            if (TextUtils.equals(deviceInfo.guid, ((DeviceInfo) deviceWrapper.getDevice()).guid)) {
                if ((deviceInfo.port != ((DeviceInfo) deviceWrapper.getDevice()).port) ||
                        !TextUtils.equals(deviceInfo.ipAddr, ((DeviceInfo) deviceWrapper.getDevice()).ipAddr)) {
                    PLog.info("DeviceManager", "delete old:" + deviceInfo.toString());
                    devices.remove(entry.getKey());
                }
            }
        }

        devices.put(deviceKey, deviceWrapper);
        // The detector, Hippy and CastDeviceManager are told in this order, each after the map
        // already holds the device.
        NetSettingDetector.getInstance().onDeviceFound((DeviceInfo) deviceWrapper.getDevice());
        PLog.info("DeviceManager", devices + " Device size:" + devices.size());
        notifyHippy("onDeviceFound");
        CastDeviceManager.getInstance().onDeviceFound((DeviceInfo) deviceWrapper.getDevice());
    }

    /**
     * Removes the connected device from the list and tells Hippy at once, but defers
     * CastDeviceManager.onDeviceDisconnected by 3 seconds through DeviceRemovalTask.
     */
    public void onDeviceDisconnected() {
        // Nothing to remove while no device has been chosen.
        DeviceInfo deviceInfo = CastDeviceManager.getInstance().getConnectedDeviceInfo();
        if (deviceInfo == null) {
            return;
        }
        String deviceKey = deviceInfo.ipAddr + ":" + deviceInfo.port;
        devices.remove(deviceKey);
        notifyHippy("onDeviceFound");
        ThreadUtils.postDelayed(new DeviceRemovalTask(this, deviceInfo), 3 * 1000L);
    }

    /**
     * Rebuilds the full list on every call. The same "onDeviceFound" name is also sent after
     * removals and clearing, so the payload carries the change.
     */
    public void notifyHippy(String event) {
        DeviceListEvent deviceListEvent = new DeviceListEvent();
        deviceListEvent.event = event;
        deviceListEvent.params = buildDeviceList();
        HippyMap bean = deviceListEvent.toHippyMap();
        if (searchEvent != null) {
            searchEvent.sendEvent(bean);
        }
        PLog.info("DeviceManager", "notifyHippy:" + bean.toString());
    }

    @Override
    public void onNetworkConnected() {
        startScanInternal();
    }

    /**
     * Clearing wanTag keeps a later reconnect from resuming the WAN search with the old address.
     * scanStarted stays true, so onNetworkConnected resumes scanning.
     */
    @Override
    public void onNetworkLost() {
        PLog.info("DeviceManager", "onNetworkLost,stop scan and clear devices");
        wanTag = null;
        stopScanInternal();
        //清空已有的设备列表
        devices.clear();
        notifyHippy("onDeviceFound");
    }

    /**
     * Runs the normal start, then starts a WAN search for the given address and keeps the tag for
     * the fallback in startScanInternal.
     */
    public void startHotspotScan(String ipAddress) {
        PLog.info("DeviceManager", "startScan:" + ipAddress);
        scanStarted = true;
        startScan();
        //启动广域网扫描
        Tag tag = new Tag();
        tag.type = "hotspot";
        tag.value = ipAddress;
        wanTag = tag;
        WanDeviceScanner.getInstance().startScan(wanTag, wanListener);
    }

    public void startScan() {
        PLog.info("DeviceManager", "startScan");
        scanStarted = true;
        startScanInternal();
    }

    /**
     * scanStarted is cleared after stopping, so later network reconnects no longer restart
     * scanning.
     */
    public void stopScan() {
        PLog.info("DeviceManager", "stopScan");
        stopScanInternal();
        scanStarted = false;
    }

    @JsApiMethod(receiveFunction = "getDeviceList", receiveModule = "DeviceManager")
    public void getDeviceList(JSONObject params, HippyMap dataToHippy) {
        // Replies synchronously with a snapshot of the current list.
        dataToHippy.from(buildDeviceList().toHippyMap());
        PLog.info("DeviceManager", "getDeviceList:" + dataToHippy.toString());
    }

    @JsApiMethod(receiveFunction = "startDeviceSearch", receiveModule = "DeviceManager")
    public void startDeviceSearch(JSONObject params, HippyMap dataToHippy) {
        PLog.info("DeviceManager", "startDeviceSearch");
        startScan();
    }

    @JsApiMethod(receiveFunction = "stopDeviceSearch", receiveModule = "DeviceManager")
    public void stopDeviceSearch(JSONObject params, HippyMap dataToHippy) {
        PLog.info("DeviceManager", "stopDeviceSearch");
        stopScan();
    }

    /**
     * If the network is allowed and a scan was requested, LAN search resumes, plus a WAN search
     * when a hotspot address exists. If allowed but not requested, it only logs. If not allowed,
     * it runs a WAN search with the saved wanTag when one exists, otherwise it warns.
     */
    private void startScanInternal() {
        PLog.info("DeviceManager", "innerStartScan");
        if (isNetworkAllowed()) {
            //如果调用过开始扫描，则立即执行扫描
            if (scanStarted) {
                if (scanController != null) {
                    scanController.resumeScan();
                }
                //启动广域网扫描
                String ipAddress = NetworkUtils2.getHotspotIp(AppContext.getContext());
                if (!TextUtils.isEmpty(ipAddress)) {
                    Tag tag = new Tag();
                    tag.type = "hotspot";
                    tag.value = ipAddress;
                    WanDeviceScanner.getInstance().startScan(tag, wanListener);
                }
            } else {
                PLog.info("DeviceManager", "innerStartScan,mIsScanStarted:false");
            }
        } else {
            if (wanTag != null) {
                PLog.info("DeviceManager", "innerStartScan,The current network is not allowed to startScanLanScan,now start WanDeviceScan");
                WanDeviceScanner.getInstance().startScan(wanTag, wanListener);
            } else {
                PLog.warn("DeviceManager", "innerStartScan,The current network is not allowed to startScan");
            }
        }
    }

    private void stopScanInternal() {
        PLog.info("DeviceManager", "innerStopScan");
        //停止扫描
        if (scanController != null) {
            scanController.pauseScan();
        }

        //停止WAN扫描
        WanDeviceScanner.getInstance().stopScan();
    }

    /**
     * Wi-Fi, an enabled hotspot or a USB connection each count as allowed.
     */
    private boolean isNetworkAllowed() {
        boolean ret = (NetworkEngine.getInstance().isWifi() ||
                NetworkUtils2.isHotspotEnabled(AppContext.getContext()) ||
                NetworkUtils2.isUsbConnected(AppContext.getContext()));
        return ret;
    }

    /**
     * An empty map leaves the bean as constructed; otherwise every stored DeviceInfo is converted
     * through DeviceUtils.toBean.
     */
    private CastGetDeviceListBean buildDeviceList() {
        CastGetDeviceListBean bean = new CastGetDeviceListBean();
        if (devices.size() > 0) {
            for (Map.Entry<String, DeviceWrapper> entry : devices.entrySet()) {
                bean.devices.add(DeviceUtils.toBean((DeviceInfo) entry.getValue().getDevice()));
            }
        }
        return bean;
    }
}
