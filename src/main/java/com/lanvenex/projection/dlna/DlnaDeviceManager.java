/*
 * Finds DLNA renderers through the shared CyberLink MediaController and reports them to one
 * DeviceScanListener. The constructor routes CyberLink's logs and reports to the app, registers
 * DeviceChangeAdapter, and starts the controller on a pool thread only when Wi-Fi is connected.
 * startSearch runs five search rounds one second apart through a single reused RetryTask on the
 * async handler. Controller callbacks add and remove entries in a concurrent map that is shared
 * with the search threads.
 */
package com.lanvenex.projection.dlna;

import android.content.Context;

import com.lanvenex.common.MyLog;
import com.lanvenex.common.NetworkUtil;
import com.lanvenex.common.ThreadPoolUtils;
import com.lanvenex.projection.a.callback.DeviceScanListener;
import com.lanvenex.projection.api.entity.DlnaDeviceInfo;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.projection.play.DlnaManager;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.std.av.controller.MediaController;

public class DlnaDeviceManager implements DlnaManager {



    /**
     * Additions are stored under wrapper.getId(), while removals look up device.getUDN(). Both
     * must give the same key, or removed devices stay in the map.
     */
    private ConcurrentHashMap<String, DeviceWrapper> devices = new ConcurrentHashMap<>();
    /**
     * One Runnable is reused for every round, so removeCallbacks(retryTask) cancels whichever
     * round is pending.
     */
    private RetryTask retryTask = new RetryTask();
    MediaController mediaController;
    private DeviceScanListener listener;
    private DeviceChangeListener changeListener = new DeviceChangeAdapter(this);
    private Context context;
    /**
     * Holds the value from NetworkUtil.getWifiSsid, refreshed by refresh and by NetworkCheckTask.
     */
    String ip = "";

    public DlnaDeviceManager(Context context) {
        this.context = context;
        DlnaRuntime.setLogPrinter(MyLog.getLogger());
        DlnaRuntime.setReporter(TMReport.getMtaReportListener());

        mediaController = DlnaRuntime.getMediaController();

        // The listener is registered before NetworkCheckTask starts the controller, so devices
        // found at startup still reach onDeviceAdded.
        mediaController.addDeviceChangeListener(changeListener);
        //cyberlink 初始化
        ThreadPoolUtils.execute(new NetworkCheckTask(this));
    }

    private boolean hasDevices() {
        return devices.values().size() > 0;
    }

    /**
     * Only renderers (devices with an AVTransport service) are kept and reported, keyed by udn.
     */
    void onDeviceAdded(Device device) {
        if (device == null || device.getService("urn:schemas-upnp-org:service:AVTransport:1") == null) {
            return;
        }
        DeviceWrapper wrapper = new DeviceWrapper(2, 2, new DlnaDeviceInfo(device));
        MyLog.info("DLNADeviceManager", "device added:" + device.getFriendlyName() + " " + device.getUDN());
        // A re-announced device replaces its earlier wrapper under the same key and is reported to
        // onDevicesFound again.
        devices.put(wrapper.getId(), wrapper);
        if (listener != null) {
            // Each callback carries exactly one device.
            List<DeviceWrapper> found = new ArrayList<>();
            found.add(wrapper);
            listener.onDevicesFound(found);
        }
    }

    void onDeviceRemoved(Device device) {
        // A null device or UDN is ignored. An unknown UDN removes nothing, so no callback is made.
        DeviceWrapper wrapper = device != null && device.getUDN() != null ? devices.remove(device.getUDN()) : null;
        if (wrapper != null && listener != null) {
            List<DeviceWrapper> lost = new ArrayList<>();
            lost.add(wrapper);
            // Removals are reported through onDevicesUpdated with the removed wrapper.
            listener.onDevicesUpdated(lost);
        }
    }


    @Override
    public void startSearch() {
        // Passing true clears the controller's device list before searching.
        refresh(true);
    }

    @Override
    public void setScanListener(DeviceScanListener listener) {
        this.listener = listener;
    }
    // 每秒搜索一轮，共 5 轮；第 3、4 轮仍无设备时按服务/设备类型补充搜索
    private void searchRound(int round){
        // Trace: refresh runs round 0, and each round posts the next one 1000 ms later, so rounds
        // 0–4 run over about four seconds. Round 5 returns without posting, which ends the chain.
        if(round >= 5){
            return;
        }
        if(3 == round){
            MyLog.info("DLNADeviceManager", "search dlna devices at 2 times and notifyListeners...");
        }
        // Every round issues a general search, whether or not devices have been found.
        ThreadPoolUtils.execute(new SearchAllTask(this));
        // The narrower searches run only in rounds 3 and 4, and only if the map is still empty at
        // that moment.
        if (round == 3) {
            if (!hasDevices()) {
                ThreadPoolUtils.execute(new SearchAvTransportTask(this));
            }

        } else if (round == 4) {
            if (!hasDevices()) {
                ThreadPoolUtils.execute(new SearchRendererTask(this));
            }

        }
        MyLog.info("DLNADeviceManager", "search dlna devices at " + round + " times");
        // round is set on the shared task before it is posted, so the task runs the next round.
        retryTask.round = (round + 1);
        ThreadPoolUtils.getAsyncWorkThreadPublicHandler().postDelayed(retryTask, 1000);

    }

    public void refresh(boolean resetDevices) {
        ip = NetworkUtil.getWifiSsid(ProjectionHelper.getInstance().getContext());
        if(resetDevices){
            mediaController.removeAllDevices();
        }
        // Cancelling the pending round first means a second refresh restarts at round 0 instead of
        // running two chains at once.
        ThreadPoolUtils.getAsyncWorkThreadPublicHandler().removeCallbacks(retryTask);
        // Without Wi-Fi no round runs, and the listener gets no callback.
        if (NetworkUtil.isWifiConnected(ProjectionHelper.getInstance().getContext())) {
            searchRound(0);
        }

    }

    /**
     * Carries the next round number across the one-second delay.
     */
    private class RetryTask implements Runnable {
        public int round;
        @Override
        public void run() {
            searchRound(round);
        }
    }
}
