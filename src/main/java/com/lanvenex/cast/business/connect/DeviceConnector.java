/*
 * Starts a provisioning attempt over Bluetooth or through the device's access point, then waits
 * for the device to appear on the network. connect passes the SSID and password to the chosen
 * transport; if that succeeds, it arms one main-thread timeout task and starts NetSettingDetector.
 * Whichever comes first, onDetected or OvertimeTask.run, reports to the listener, restores the
 * Bluetooth name for Bluetooth attempts and clears overtimeTask. That field marks an attempt in
 * progress, so a second connect replaces the pending timeout instead of adding another.
 */
package com.lanvenex.cast.business.connect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.StringResponseRequest;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.config.remote.ConfigManager;
import com.lanvenex.cast.transport.detection.DetectionCallback;
import com.lanvenex.cast.transport.detection.NetSettingDetector;

import java.net.URLEncoder;
import java.nio.charset.Charset;

public class DeviceConnector implements DetectionCallback {

    /**
     * Returns false for an empty SSID or a missing adapter, and a null password becomes empty. The
     * rename is tried up to 10 times back to back, with no delay, and the first success returns
     * true.
     */
    @SuppressLint("MissingPermission")
    private boolean connectByBt(String ssid, String password, ConnectMode mode) {
        PLog.info(TAG, "connectDeviceByBt, ssid:" + ssid);
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (password == null) {
            password = "";
        }
        BluetoothAdapter bluetoothAdapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        String nameTag = BluetoothHelper.getNamePrefix(mode) + hashSsid(ssid);
        // The broadcast name is the prefix, the 8-character SSID hash, then the raw password. Only
        // the part without the password is logged.
        String broadcastName = nameTag + password;
        PLog.info(TAG, "try broadcastBtName:" + nameTag);
        for (int retryCount = 0; retryCount < 10; retryCount++) {
            PLog.info(TAG, "retry broadcastBtName @" + (retryCount + 1));
            if (BluetoothHelper.getInstance().setBluetoothName(broadcastName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Folds the UTF-8 bytes into 4 sums, by position mod 4, and prints each sum's low byte as two
     * lowercase hex digits, always 8 characters. Example: "ab" gives bytes 97 and 98, sums [97,
     * 98, 0, 0], which become "61" "62" "00" "00", so the result is "61620000".
     */
    private static String hashSsid(String ssid) {
        char[] code = new char[8];
        byte[] array = ssid.getBytes(Charset.forName("UTF-8"));
        char[] codeTemp = new char[4];
        for (int i = 0; i < array.length; i++) {
            // Negative Java bytes are shifted to 0–255 before adding. The char sums may exceed
            // 255, but only their low byte is read below.
            codeTemp[i % 4] += array[i] < 0 ? array[i] + 256 : array[i];
        }
        for (int i = 0; i < code.length; i++) {
            // Even output positions take the high nibble of sum i/2 and odd positions take the low
            // nibble. Values 10–15 map to 'a'–'f'.
            int x = i % 2 == 0 ? (codeTemp[i / 2] & 0xff) >> 4 : codeTemp[i / 2] & 0xf;
            if (x > 9) {
                x = x - 10 + 'a';
            } else {
                x = x + '0';
            }
            code[i] = (char) x;
        }
        return String.valueOf(code);
    }

    /**
     * Clears only the listener. A pending timeout or detection still runs to completion, restores
     * the Bluetooth name, and simply reports to no one.
     */
    void reset() {
        listener = null;
    }

    /**
     * An unknown type returns false without arming a timer or starting detection.
     */
    boolean connect(ConnectType type, String ssid, String password, int timeout,
                    ConnectMode mode) {
        boolean success = false;
        if (type == ConnectType.TYPE_BLUETOOTH) {
            success = connectByBt(ssid, password, mode);
        } else if (type == ConnectType.TYPE_AP) {
            success = connectByAp(ssid, password, mode);
        }
        if (success) {
            // The timeout is in seconds, and zero or negative means 99. For example, 30 arms a
            // 30000 ms delay, and 0 arms 99000 ms.
            startOvertimeTimer(type, (timeout > 0 ? timeout : 99) * 1000);
            NetSettingDetector.getInstance().start(ssid, this);
        }
        return success;
    }

    /**
     * Requires the configured "box_ap_name" and a current Wi-Fi SSID that starts with it. Returns
     * true as soon as the request is queued, not when it is answered.
     */
    private boolean connectByAp(String ssid, String password, ConnectMode mode) {
        PLog.info(TAG, "connectDeviceByAp, ssid:" + ssid);
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        if (password == null) {
            password = "";
        }
        String apName = (String) ConfigManager.getInstance().get("box_ap_name");
        if (TextUtils.isEmpty(apName)) {
            PLog.info(TAG, "must specify box ap name first");
            return false;
        }
        String curSsid = NetworkUtils2.getWifiSsid(AppContext.getContext());
        if (curSsid == null || !curSsid.startsWith(apName)) {
            PLog.info(TAG, "must connect to :" + apName + ", but is:" + curSsid);
            return false;
        }
        PLog.info(TAG, "now connected to :" + curSsid);
        new ApConnRequest(ssid, password, mode).enqueue(new ApConnCallback(this));
        return true;
    }

    /**
     * Removes any earlier pending task before posting, so at most one timeout is scheduled at a
     * time.
     */
    private void startOvertimeTimer(ConnectType type, int overtime) {
        PLog.info(TAG, "startOvertimeRunnable");
        if (overtimeTask != null) {
            ThreadUtils.removeMainCallbacks(overtimeTask);
        }
        overtimeTask = new OvertimeTask(type);
        ThreadUtils.runOnMainThreadDelayed(overtimeTask, overtime);
    }

    /**
     * A null overtimeTask means the timeout already fired and reported failure, so a late
     * detection is ignored.
     */
    @Override
    public void onDetected() {
        PLog.info(TAG, "onConnectSuccess");
        OvertimeTask task = overtimeTask;
        if (task == null) {
            PLog.info(TAG, "connect success but aleady over time");
            return;
        }
        ThreadUtils.removeMainCallbacks(task);
        ConnectListener connectListener = listener;
        if (connectListener != null) {
            connectListener.onConnectSucceeded(overtimeTask.type);
        }
        if (overtimeTask.type == ConnectType.TYPE_BLUETOOTH) {
            BluetoothHelper.getInstance().recoverOriginName();
        }
        overtimeTask = null;
    }

    void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    interface ConnectListener {
        void onConnectSucceeded(ConnectType type);

        void onConnectFailed(ConnectType type);
    }

    /**
     * Runs on the main thread when no detection arrived in time. It reports failure, restores the
     * Bluetooth name for Bluetooth attempts, stops detection and clears the in-progress marker.
     */
    private class OvertimeTask implements Runnable {
        private ConnectType type;

        private OvertimeTask(ConnectType type) {
            this.type = type;
        }

        @Override
        public void run() {
            PLog.warn(TAG, "connect over time");
            if (listener != null) {
                listener.onConnectFailed(type);
            }
            if (type == ConnectType.TYPE_BLUETOOTH) {
                BluetoothHelper.getInstance().recoverOriginName();
            }
            NetSettingDetector.getInstance().stop();
            overtimeTask = null;
        }
    }

    /**
     * HTTP request to port 10101 on the current gateway. Its parameters are URL-encoded once in
     * the constructor and reused by getUrl.
     */
    private static class ApConnRequest extends StringResponseRequest {
        private String ssid;
        private String password;
        private String mode;

        @Override
        protected Object parseBody(String body) {
            return logResponse(body);
        }

        private ApConnRequest(String ssid, String password, ConnectMode mode) {
            // The one-argument URLEncoder.encode uses the platform default charset.
            this.ssid = URLEncoder.encode(ssid);
            this.password = URLEncoder.encode(password);
            // Uses the mode's wire string ("normal" or "hotel"), not the enum constant name.
            this.mode = URLEncoder.encode(mode.name);
        }

        protected String logResponse(String body) {
            PLog.info(TAG, "ApConnRequest response:" + body);
            return body;
        }

        @Override
        protected String getUrl() {
            // connectByAp has already checked that the phone is on the box's access point, so the
            // gateway address is the box.
            String url = "http://" + NetworkUtils2.getGatewayIp(AppContext.getContext())
                    + ":10101/peiwang?" + "ssid=" + ssid + "&" + "password="
                    + password + "&" + "type=" + mode;
            PLog.info(TAG, "send ApConnRequest, ssid=" + ssid + "&type=" + mode);
            return url;
        }
    }

    /**
     * Non-null only while an attempt is waiting. It is shared by connect, onDetected and
     * OvertimeTask.run.
     */
    private OvertimeTask overtimeTask;
    private ConnectListener listener;
    private static final String TAG = "DeviceConnector";
}
