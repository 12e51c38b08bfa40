/*
 * Installs the upgrade APK on a device through its network ADB service. connect loads or creates a
 * key pair in the app's files directory, opens a socket to the device on port 5555 and runs the
 * ADB handshake. Meanwhile a 10-second runnable on the thread handler can close the link, and a
 * user cancel of the authorization dialog also ends the attempt. install needs the connection left
 * in adb: it finds a listable remote directory, pushes the APK as kt.apk, installs it, launches
 * the package and closes the connection.
 */
package com.lanvenex.remotedevicehelp.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.core.Adb.AuthConnect;
import com.lanvenex.remotedevicehelp.sdk.core.Adb.CommandLine;
import com.lanvenex.remotedevicehelp.sdk.core.Adb.Push;
import com.lanvenex.remotedevicehelp.sdk.core.ConfirmDialogCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.remotedevicehelp.sdk.upgrade.UpgradeManager;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class AdbAdapter extends DeviceAdapter{

    private static final String TAG = "AdbAdapter";

    /**
     * Handshake timeout in milliseconds: 10 * 1000 = 10 s.
     */
    private static final int CONNECT_TIME_OUT = 10 * 1000;

    /**
     * Upload candidates, tried in this order by getRemoteDir. Each ends with a slash because
     * install appends kt.apk directly.
     */
    private static final String[] REMOTE_FILE_DIR ={
            "/data/local/tmp/",
            "/sdcard/",
            "/cache/",
            "/storage/sdcard0/",
    };

    /**
     * Opened by connect and used by install, getRemoteDir and close. install uses it unchecked, so
     * connect must have succeeded first.
     */
    private AdbConnection adb;

    private ConnectCallBack mConnectCallBack;

    /**
     * Set when the timeout or the user's cancel has already reported the connect result; the
     * close they do then makes the pending connect throw, which must not report again.
     */
    private volatile boolean mConnectReported;

    /**
     * Runs on the thread handler after CONNECT_TIME_OUT unless connect removes it first. Closing
     * the connection aborts the pending handshake, which then ends in connect's catch; the
     * runnable then reports code 4.
     */
    private Runnable mConnectTimeOut = new Runnable() {
        @Override
        public void run() {
            if(adb != null){
                mConnectReported = true;
                try {
                    adb.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(mConnectCallBack != null){
                    mConnectCallBack.connected(4, "need_auth_enter");
                }
            }
        }
    };

    public AdbAdapter(Context appContext, DeviceInfo deviceInfo) {
        super(appContext, deviceInfo);
    }

    /**
     * Blocks through socket setup and the handshake, and returns true only after the handshake
     * returns. Codes: 0 for success, 1 for an exception (with its message), 4 for a timeout, 5 for
     * a user cancel, and 6 when closing after a cancel fails, in which case 6 follows 5.
     */
    @Override
    public boolean connect(final ConnectCallBack connectCallBack) {
        // Any port in the DeviceInfo is replaced with 5555, the usual network ADB port, so the
        // check below also picks 5555.
        mDeviceInfo.port = 5555;
        mConnectCallBack = connectCallBack;
        // Cleared per attempt, so a report made by an earlier attempt does not silence this
        // attempt's failure.
        mConnectReported = false;
        // Both key files are kept in the app's private files directory; setupCrypto below
        // generates the pair there when it is missing.
        File pubKeyFile = new File(mContext.getFilesDir(), "adbkey.pub");

        MyLog.log(MyLog.LogType.INFOR, TAG, "pubKeyFile:" + pubKeyFile.getAbsolutePath());

        File privateKeyFile = new File(mContext.getFilesDir(), "adbkey");

        MyLog.log(MyLog.LogType.INFOR, TAG, "privateKeyFile:" + privateKeyFile.getAbsolutePath());

        try {
            // Key setup errors, such as failing to save a new pair, reach the catch below as code
            // 1.
            AdbCrypto crypto = AdbAdapter.setupCrypto(pubKeyFile.getAbsolutePath(), privateKeyFile.getAbsolutePath());
            MyLog.log(MyLog.LogType.INFOR, TAG, "Socket connecting...");
            int port = 5555;
            if(mDeviceInfo.port > 0){
                port = mDeviceInfo.port;
            }
            Socket socket = null;
            MyLog.log(MyLog.LogType.INFOR, TAG, "use  ipAddr:" + mDeviceInfo.ipAddr + " port:" + port + " connect");
            // No connect timeout is set on this socket, and the 10 s runnable is posted only
            // afterwards, so the runnable does not cover this step.
            socket = new Socket(mDeviceInfo.ipAddr, port);

            MyLog.log(MyLog.LogType.INFOR, TAG, "Socket connected");
            adb = AdbConnection.create(socket, crypto);

            MyLog.log(MyLog.LogType.INFOR, TAG, "ADB connecting...");
            // The timeout is scheduled before the handshake; it is removed once the connect returns, so
            // it fires only if the handshake takes longer than 10 s.
            getThreadHandler().postDelayed(mConnectTimeOut, CONNECT_TIME_OUT);

            AuthConnect.connect(adb, new AuthConnect.OnAuthListener() {
                @Override
                public void onAUTH() {
                    showTipsDialog("请在设备上点击确认进行授权连接", new ConfirmDialogCallBack.OnResultListener() {
                        @Override
                        public void onCancel() {
                            MyLog.log(MyLog.LogType.INFOR, TAG, "ADB connected auth cancel");
                            // The cancel is handled on the thread handler, like the timeout. It
                            // sets the flag, reports 5, then closes, which makes the pending
                            // handshake throw into connect's catch.
                            getThreadHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mConnectReported = true;
                                    connectCallBack.connected(5, "cancel_by_user");
                                    try {
                                        adb.close();
                                    } catch (IOException e) {
                                        getThreadHandler().removeCallbacks(mConnectTimeOut);
                                        connectCallBack.connected(6, "connect_time_out");
                                        showToast("连接失败，请重启【智能电视】上的网络ADB服务后重试");
                                    }
                                }
                            });

                        }

                        @Override
                        public void onConfirm() {
                            MyLog.log(MyLog.LogType.INFOR, TAG, "ADB connected auth Confirm");
                        }
                    });
                }
            });

            // Removed right after the handshake so the runnable cannot close the working
            // connection later.
            getThreadHandler().removeCallbacks(mConnectTimeOut);
            MyLog.log(MyLog.LogType.INFOR, TAG, "ADB connected");

        } catch (Exception e) {
            MyLog.log(MyLog.LogType.INFOR, TAG, "connect Exception:" + e.getMessage());
            // Failures also cancel the timer. The flag stops code 1 from following a timeout or
            // cancel that has already reported.
            getThreadHandler().removeCallbacks(mConnectTimeOut);
            if(connectCallBack != null && !mConnectReported){
                connectCallBack.connected(1, e.getMessage());
            }
            return false;
        }

        if(connectCallBack != null){
            connectCallBack.connected(0, "succ");
        }

        return true;
    }

    /**
     * Progress goes through onInstalling: stage 0 at the start, then stage 1 with a percentage
     * while pushing. The end result arrives in onInstalled, for example 0 on success, 1001 when
     * the push or install fails, and 1007 when no directory is usable.
     */
    @Override
    public boolean install(final InstallCallBack installCallBack) {
        if(installCallBack != null){
            installCallBack.onInstalling(0, 0, null);
        }
        String apkFilePath = UpgradeManager.getApkFilePath();

        File apkFile = new File(apkFilePath);

        final String remoteSaveFilePath = getRemoteDir(installCallBack);
        // Null means no candidate listed cleanly. If a listing threw, getRemoteDir has already
        // sent a 300x code, and this adds 1007.
        if(TextUtils.isEmpty(remoteSaveFilePath)){
            if(installCallBack != null){
                installCallBack.onInstalled(1007, "not_enough_space");
            }
            showToast("安装失败，【智能电视】上空间不足！");
            return false;
        }

        if(TextUtils.equals("IOException", remoteSaveFilePath)){
            if(installCallBack != null){
                installCallBack.onInstalled(6, "connect_time_out");
            }
            showToast("连接失败，请重启【智能电视】上的网络ADB服务后重试");
            return false;
        }

        MyLog.log(MyLog.LogType.INFOR, TAG, "remote file path:" + remoteSaveFilePath + "kt.apk");

        // The remote path is the chosen directory plus kt.apk, for example /data/local/tmp/kt.apk.
        Push push = new Push(adb, apkFile,remoteSaveFilePath + "kt.apk", new Push.IAdbPushCallBack() {
            @Override
            public void onPushing(long total, long current) {
                if(installCallBack != null){
                    int progress = 0;
                    // The zero checks avoid dividing by zero, and the multiplication stays in long
                    // before the cast. Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                    // 12,000,000 = 25.
                    if(0 != total && 0 != current){
                        progress = (int)(current * 100 / total);
                    }
                    installCallBack.onInstalling(1, progress, null);
                }
            }

            @Override
            public void onPushed(int code, String msg) {
                MyLog.log(MyLog.LogType.INFOR, TAG, "onPushed code:" + code + " msg:" + msg);
                // Code 0 means the push finished. The file is then installed with pm install -r,
                // which replaces an installed copy, and success is judged by the output containing
                // Success.
                if(code == 0){
                    boolean isInstallSucc = false;
                    try {
                        CommandLine installCommand = new CommandLine(adb, "pm install -r " + remoteSaveFilePath + "kt.apk", new String[]{"Success"});
                        String installRet = installCommand.execute();
                        if(!TextUtils.isEmpty(installRet) && installRet.contains("Success")){
                            // The monkey launch and the success report happen only when a callback
                            // was given; the toast below is shown either way.
                            if(installCallBack != null){
                                CommandLine startCommand = new CommandLine(adb, "monkey -p com.lanvenex.video 1", new String[]{"Events"});
                                startCommand.execute();
                                installCallBack.onInstalled(0, "succ");
                            }
                            // Set after the success report, so only an exception from the toast
                            // that follows is kept from adding a 1001.
                            isInstallSucc = true;
                            showToast("安装成功，请在投电视页面中选择云视听极光。");
                        }else{
                            if(installCallBack != null){
                                installCallBack.onInstalled(1001, installRet);
                            }
                        }

                    } catch (Exception e) {
                        MyLog.log(MyLog.LogType.INFOR, TAG, "install Exception:" + e.getMessage());
                        if(installCallBack != null && !isInstallSucc){
                            installCallBack.onInstalled(1001, e.getMessage());
                        }
                    }
                }else{
                    if(installCallBack != null){
                        installCallBack.onInstalled(1001, msg);
                    }
                }
                // Closed after every push outcome, so a later install needs a new connect.
                close();
            }
        });
        // A true return means only that execute returned without throwing; the install result
        // comes through onPushed.
        try {
            push.execute();
            return true;
        } catch (Exception e) {
            MyLog.log(MyLog.LogType.INFOR, TAG, "push Exception:" + e.getMessage() + " isSucc:" + push.mIsSucc);
            // When mIsSucc shows the push had already succeeded, no 1001 is added for this
            // exception.
            if(installCallBack != null && !push.mIsSucc){
                installCallBack.onInstalled(1001, e.getMessage());
            }
            close();
            return false;
        }
    }

    /**
     * Closes the shared connection if there is one. An IOException is only printed, and adb keeps
     * its reference.
     */
    private void close() {
        if(adb != null){
            try {
                adb.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the pair when both files exist. A failed load leaves c null, silently for IOException
     * and with a log for key spec or algorithm errors. A new pair is then generated and written
     * over both files, and errors from generating or saving propagate to connect. The device sees
     * a regenerated pair as a new key.
     */
    private static AdbCrypto setupCrypto(String pubKeyFile, String privKeyFile) throws IOException, NoSuchAlgorithmException {
        File pubKey = new File(pubKeyFile);
        File privKey = new File(privKeyFile);
        AdbCrypto c = null;

        // Try to load a key pair from the files
        if (pubKey.exists() && privKey.exists()) {
            try {
                c = AdbCrypto.loadAdbKeyPair(getBase64Impl(), privKey, pubKey);
            } catch (IOException e) {
            } catch (InvalidKeySpecException e) {
                MyLog.log(MyLog.LogType.INFOR, TAG, "InvalidKeySpecException:" + e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                MyLog.log(MyLog.LogType.INFOR, TAG, "NoSuchAlgorithmException:" + e.getMessage());
            }
        }

        if (c == null) {
            // We couldn't load a key, so let's generate a new one
            c = AdbCrypto.generateAdbKeyPair(getBase64Impl());
            c.saveAdbKeyPair(privKey, pubKey);
            MyLog.log(MyLog.LogType.INFOR, TAG, "Generated new keypair");
        } else {
            MyLog.log(MyLog.LogType.INFOR, TAG, "Loaded existing keypair");
        }

        return c;
    }

    /**
     * Supplies Android Base64 to the key code; NO_WRAP keeps line breaks out of the output.
     */
    private static AdbBase64 getBase64Impl() {
        return new AdbBase64() {
            @Override
            public String encodeToString(byte[] data) {
                return Base64.encodeToString(data, Base64.NO_WRAP);
            }
        };
    }

    /**
     * Runs ls on each candidate in order. It returns the first directory whose output is non-empty
     * and contains none of Permission, No such file or Stream closed, or null if none qualifies.
     * Example: if /data/local/tmp/ answers Permission denied and /sdcard/ lists files, the result
     * is /sdcard/. An exception sets null and reports 3001 to 3004 by type, but the loop goes on,
     * so a later directory can still be returned after a failure code was sent.
     */
    private String getRemoteDir(InstallCallBack installCallBack){
        String remoteDir = REMOTE_FILE_DIR[0];
        for (String dir : REMOTE_FILE_DIR) {
            try {
                CommandLine detectCommand = new CommandLine(adb, "ls " + dir, new String[]{" ", "\n", "0"});
                String detectRet = detectCommand.execute();
                    MyLog.log(MyLog.LogType.INFOR, TAG, "getRemoteDir:" + detectRet);
                    if(!TextUtils.isEmpty(detectRet) && !detectRet.contains("Permission") && !detectRet.contains("No such file") && !detectRet.contains("Stream closed")){
                        remoteDir = dir;
                        break;
                    }else{
                        remoteDir = null;
                    }
            } catch (IOException e) {
                MyLog.log(MyLog.LogType.ERROR, TAG, "getRemoteDir IOException:" + e.toString());
                remoteDir = null;
                if(installCallBack != null){
                    installCallBack.onInstalled(3001, "connect_fail");
                }
            } catch (InterruptedException e) {
                MyLog.log(MyLog.LogType.ERROR, TAG, "getRemoteDir InterruptedException:" + e.toString());
                remoteDir = null;
                if(installCallBack != null){
                    installCallBack.onInstalled(3002, "connect_fail");
                }
            } catch (IllegalStateException e){
                MyLog.log(MyLog.LogType.ERROR, TAG, "getRemoteDir IllegalStateException:" + e.toString());
                remoteDir = null;
                if(installCallBack != null){
                    installCallBack.onInstalled(3003, "connect_fail");
                }
            } catch (Exception e) {
                MyLog.log(MyLog.LogType.ERROR, TAG, "getRemoteDir Exception:" + e.toString());
                remoteDir = null;
                if(installCallBack != null){
                    installCallBack.onInstalled(3004, "connect_fail");
                }
            }
        }
        return remoteDir;
    }

}
