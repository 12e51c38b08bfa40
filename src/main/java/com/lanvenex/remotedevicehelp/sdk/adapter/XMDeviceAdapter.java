/*
 * Adapter for a device reached on the LAN at mDeviceInfo.ipAddr. connect polls an HTTP endpoint on
 * port 6095 until the response length is exactly 19. install needs a session id first; without one
 * it shows a pairing dialog on the main thread and calls itself again once a value is entered.
 * With a session id, it uploads the APK from UpgradeManager as a multipart POST through OkHttp.
 * Thirty seconds after a successful upload, it sends raw socket frames to ports 6091 and 6093,
 * shows a toast and reports success. sessionId is the shared state: connect clears it, the dialog
 * sets it, and install reads it to choose between pairing and uploading.
 */
package com.lanvenex.remotedevicehelp.sdk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.ProgressRequestBody;
import com.lanvenex.remotedevicehelp.sdk.ui.TvPairingDialog;
import com.lanvenex.remotedevicehelp.sdk.upgrade.UpgradeManager;
import com.lanvenex.remotedevicehelp.sdk.utils.MtaReportMng;
import com.lanvenex.remotedevicehelp.sdk.utils.SocketClient;
import com.lanvenex.remotedevicehelp.sdk.utils.SocketUtil;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class XMDeviceAdapter extends DeviceAdapter {
    private static final String TAG = "XMDeviceAdapter";
    /**
     * Shared by the connect URL and the install upload URL.
     */
    private static final String port = "6095";
    /**
     * "session=null" is literal text in the query, independent of the sessionId field.
     */
    private static final String QueryURL = "phoneAppInstallV2?query=checkSessionId&session=null";

    /**
     * Null or empty means pairing is still needed. It is written by the pairing dialog listener
     * and cleared on every connect.
     */
    String sessionId = null;
    /**
     * A separate main-looper handler that hides the inherited public field; install posts the
     * pairing dialog through this one.
     */
    private Handler mUiHandler = null;

    public XMDeviceAdapter(Context context, DeviceInfo deviceInfo) {
        super(context, deviceInfo);
        mUiHandler = new Handler(context.getMainLooper());//主线程
    }

     /**
      * Builds a 68-byte frame from a fixed 24-byte prefix, one command byte and a fixed 43-byte
      * suffix, then sends it to port 6091. The shown callers always pass 4 and run this on the
      * worker thread.
      */
     final void doKeyActionXiaomi(int pressCode) {
         byte[] keycode = {0x04, 0x00, (byte) 0x41, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x3a, 0x01, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00, 0x00};
    byte[] reserve =
            {
                 0x04,0x00,0x00,0x00,0x00,0x05,0x00,0x00,
            0x00,0x00,0x06,0x00,0x00,0x00,0x00,0x07,
            0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
            0x08,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
            0x00,0x0a,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,0x0b,0x00,
            0x00,0x00,0x00
            };
    // The cast keeps only the low 8 bits, so 4 gives 0x04 and 260 would also give 0x04.
    byte[] cmdValue = {(byte) pressCode};//cmd

     byte[] all = new byte[keycode.length+cmdValue.length+reserve.length];
    // Copy order sets the layout: the prefix at offset 0, the command byte at offset 24, and the
    // suffix from offset 25.
    System.arraycopy(keycode,0,all,0,keycode.length);
    System.arraycopy(cmdValue,0,all,keycode.length,cmdValue.length);
    System.arraycopy(reserve,0,all,keycode.length+cmdValue.length,reserve.length);
        SocketUtil.sendSocketData(mDeviceInfo.ipAddr,all,6091);
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first; for example, "3a" gives (3 <<
     * 4) + 10 = 58. An odd-length input throws at charAt(i + 1).
     */
    private static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Moves the socket send onto the worker thread, since onGetSessionFail is reached from dialog
     * callbacks.
     */
    private void hideMiBoxSessionShow() {
        getThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                doKeyActionXiaomi(4);
            }
        });
    }

    /**
     * Always sends the frame. The failure event and onInstalled are only produced when a callback
     * is given. Callers use 1003 when the dialog closes without a session, 1004 for an empty entry
     * and 1006 when no activity is available.
     */
    final void onGetSessionFail(InstallCallBack installCallBack, int errCode, String description){
        hideMiBoxSessionShow();
        if (installCallBack != null) {
            Map<String, String> param = new HashMap<>();
            param.put("device", mDeviceInfo.name);
            param.put("errcode", String.valueOf(errCode));
            MtaReportMng.onMtaReport("t_remote_get_session_fail", param);
            installCallBack.onInstalled(errCode, description);
        }
    }

    /**
     * Opens two short-lived connections: one frame to port 6091, then two frames to port 6093,
     * closing each socket straight after its sends. It only runs on the worker thread, 30 s after
     * a successful upload.
     */
    private void open() {
        //启动服务
        SocketClient socketClient = new SocketClient(mDeviceInfo.ipAddr, 6091);
        socketClient.senBytes(hexStringToByteArray("05002f01010100000002002652656d6f746520436f6e74726f6c6c65722050726f746f636f6c2056657273696f6e20312e30"));
        socketClient.close();
        socketClient = new SocketClient(mDeviceInfo.ipAddr, 6093);
        socketClient.senBytes(hexStringToByteArray("55100000000000100000013d04010401"));
        socketClient.senBytes(hexStringToByteArray("000000fd00000000000000347b22616374696f6e223a302c2272657175657374223a747275652c22726571756573744964223a2236313a313436353731323831393031342d39313438323334323632383732363932313235222c22636f6e74726f6c223a7b2274797065223a302c226d6574686f64223a7b226d6574686f644e616d65223a226f70656e417070222c226d6574686f6443616c6c4944223a313436353731323831393031342c226d6574686f6443616c6c223a7b2261726773223a5b313436353731323831393031342c22636f6d2e6b7463702e766964656f225d2c22757365446174614368616e6e656c52657475726e223a747275657d7d7d7d7b22726571756573744964223a2236313a313436353731323831393031342d39313438323334323632383732363932313235227d"));
        socketClient.close();
    }

    /**
     * 连接设备
     */
    @Override
    public boolean connect(ConnectCallBack connectCallBack) {
        // Clearing the session here makes the next install go through pairing again.
        sessionId = null;
        String controlUrl = "http://" + mDeviceInfo.ipAddr + ":" + port + "/" + QueryURL;
        MyLog.log(MyLog.LogType.DEBUG, TAG, "start connect url:" + controlUrl);
        // Makes up to five attempts with a 500 ms pause after each one whose length doesn't match.
        // The 2000 ms timeout limits only connecting, not reading.
        for (int i = 0; i < 5; i++) {
            try {
                URL url = new URL(controlUrl);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(2000);
                connection.connect();
                // getContentLength gives the Content-Length header value, or -1 when it is
                // unknown.
                int contentLength = connection.getContentLength();//收到数据长度
                MyLog.log(MyLog.LogType.DEBUG, TAG, "connect ret:" + contentLength);
                // Only an exact 19 counts: 19 reports connected(0, "succ") and returns true, while
                // -1 or 18 pause and try again.
                if (19 == contentLength) {
                    MyLog.log(MyLog.LogType.INFOR, TAG, "connect ok");
                    if (connectCallBack != null) {
                        connectCallBack.connected(0, "succ");
                    }
                    return true;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt during the pause ends the attempts with code 1.
                    if (connectCallBack != null) {
                        connectCallBack.connected(1, e.getMessage());
                    }
                    return false;
                }
            } catch (IOException e) {
                // Any I/O error, such as an unreachable host or a connect timeout, fails
                // immediately with code 1. Only a mismatched length is retried.
                MyLog.log(MyLog.LogType.ERROR, TAG, "IOException:" + e.getMessage());
                if (connectCallBack != null) {
                    connectCallBack.connected(1, e.getMessage());
                }
                return false;
            }
        }
        if (connectCallBack != null) {
            // Code 3 is reached only after five responses of the wrong length.
            connectCallBack.connected(3, "已到达最大重试次数");
        }
        return false;
    }

    @Override
    public boolean install(final InstallCallBack installCallBack) {
        // With no session, this only schedules pairing and returns true at once. The upload
        // happens later, when the dialog listener calls install again with sessionId set.
        if (TextUtils.isEmpty(sessionId)) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        TvPairingDialog dialog = new TvPairingDialog(getActivity());
                        dialog.setOnPairingSuccessListener(new TvPairingDialog.IOnPairingSuccessListener() {
                            @Override
                            public void onEnter(String pairingSecret) {
                                // The value is stored before it is checked, so an empty entry
                                // leaves sessionId empty and the next install pairs again.
                                sessionId = pairingSecret;
                                if(TextUtils.isEmpty(sessionId)) {
                                    onGetSessionFail(installCallBack, 1004, "need session id");
                                    return;
                                }
                                MyLog.log(MyLog.LogType.INFOR, TAG, "OnPairingSuccessListener：" + pairingSecret);
                                // Runs the key frame and the second install call on the worker
                                // thread, which keeps socket and upload setup off the main thread.
                                // sessionId is now non-empty, so the upload path is taken.
                                getThreadHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doKeyActionXiaomi(4);
                                        MyLog.log(MyLog.LogType.ERROR, TAG, "sessionId:" + sessionId);
                                        Map<String, String> param = new HashMap<>();
                                        param.put("device", mDeviceInfo.name);
                                        MtaReportMng.onMtaReport("t_remote_get_session_succ", param);
                                        install(installCallBack);/*再次调用一遍*/
                                    }
                                });
                            }
                        });
                        dialog.show();
                        Map<String, String> param = new HashMap<>();
                        param.put("device", mDeviceInfo.name);
                        MtaReportMng.onMtaReport("t_remote_get_session", param);
                        // Dismissal after a successful entry finds sessionId set and reports
                        // nothing; dismissing without an entry reports 1003.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                MyLog.log(MyLog.LogType.INFOR, TAG, "onDismiss：" + sessionId);
                                if (TextUtils.isEmpty(sessionId)) {
                                    onGetSessionFail(installCallBack, 1003, "cancel_input_session");
                                }
                            }
                        });
                    } else {
                        onGetSessionFail(installCallBack, 1006, "need_activity");
                    }
                }
            });
            MyLog.log(MyLog.LogType.INFOR, TAG, "first get session");
            return true;
        }
        if (installCallBack != null) {
            // Signals the start with zero progress. This happens before the APK check, so a
            // missing APK still follows an onInstalling call.
            installCallBack.onInstalling(0, 0, null);
        }
        final String controlUrl = "http://" + mDeviceInfo.ipAddr + ":" + port + "/" + "phoneAppInstallV2?session=" + sessionId;
        // Without an APK path, the callback gets 1002 and install returns false.
        if (TextUtils.isEmpty(UpgradeManager.getApkFilePath())) {
            if (installCallBack != null) {
                installCallBack.onInstalled(1002, "need install apk");
            }
            return false;
        }
        final File file = new File(UpgradeManager.getApkFilePath());
        MyLog.log(MyLog.LogType.INFOR, TAG, "start install url" + controlUrl + " apkFile:" + file.getAbsolutePath());
        // A new client is built for each upload, with 40 s connect, write and read timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(40, TimeUnit.SECONDS);
        builder.writeTimeout(40, TimeUnit.SECONDS);
        builder.readTimeout(40, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        RequestBody fileBody = new ProgressRequestBody().create(MediaType.parse("application/octet-stream"), file, installCallBack);

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);
        // The APK goes in a single form part named "FileName" with a null filename.
        bodyBuilder.addFormDataPart("FileName", null, fileBody);
        MultipartBody requestBody = bodyBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(controlUrl);
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        //请求加入调度
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.log(MyLog.LogType.ERROR, TAG, "install onFailure:" + e.getMessage());
                if (installCallBack != null) {
                    // Transport failures report 1001 with the exception message.
                    installCallBack.onInstalled(1001, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                MyLog.log(MyLog.LogType.INFOR, TAG, "install onResponse:" + response + " message:" + response.message());
                if (!response.isSuccessful()) {
                    if (installCallBack != null) {
                        // A non-2xx response also reports 1001, carrying the HTTP status message,
                        // so the code alone doesn't separate it from a transport failure.
                        installCallBack.onInstalled(1001, response.message());
                    }
                    return;
                }
                // Success is delayed by 30000 ms on the worker thread before open, the toast and
                // onInstalled(0, ...) run. The response is captured as final so its message can be
                // reported then.
                getThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        open();
                        showToast("安装成功，请在投电视页面中选择云视听极光。");
                        if (installCallBack != null) {
                            installCallBack.onInstalled(0, response.message());
                        }
                    }
                }, 30000);
            }
        });
        MyLog.log(MyLog.LogType.DEBUG, TAG, "==== control end =====");
        // True means the upload was queued, not that installation finished.
        return true;
    }
}
