/*
 * Installs an APK onto a device and shows pairing, confirm and toast UI through static methods.
 * install picks an adapter by device type: type 2 gets an AdbAdapter whose connect and install run
 * from a task posted to one background thread, while types 1 and 3 go to the native install. After
 * a successful connect the task checks that the APK from UpgradeManager exists, installs it, and
 * reports each step to MtaReportMng and to the caller's callbacks. The static UI methods read the
 * singleton directly and post their work to the main looper of the activity returned by the
 * activity callback.
 */
package com.lanvenex.remotedevicehelp.sdk.tvengine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.adapter.AdbAdapter;
import com.lanvenex.remotedevicehelp.sdk.adapter.DeviceAdapter;
import com.lanvenex.remotedevicehelp.sdk.core.ConfirmDialogCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.GetActivityCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.remotedevicehelp.sdk.ui.TvPairingDialog;
import com.lanvenex.remotedevicehelp.sdk.upgrade.UpgradeManager;
import com.lanvenex.remotedevicehelp.sdk.utils.MtaReportMng;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.connect.Connect;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Manager {
    private static final String TAG = "Manager";
    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built Manager.
     */
    private static volatile Manager instance;

    private WeakReference<Context> mContextWeakReference;
    /**
     * Single background thread; each MyRunnable and the delayed success report run on it in the
     * order they are posted.
     */
    private HandlerThread thread = new HandlerThread("ManagerThread");
    private Handler threadHandler;

    /**
     * Handed to each new adapter in install, and used by the static UI methods to find an
     * activity.
     */
    private GetActivityCallBack mGetActivityCallBack;
    /**
     * showConfirmDialog skips the dialog without logging when this is null.
     */
    private ConfirmDialogCallBack mConfirmDialogCallBack;

    /**
     * Shared by every pairing dialog: showDialog clears it, a code entry sets it, and dismissal
     * reports a cancel only while it is still false, so two open dialogs would share one flag.
     */
    static boolean isEnterCode = false;

    /**
     * The thread is started before the Handler is built, because getLooper returns null for a
     * thread that was never started.
     */
    private Manager() {
        thread.start();
        threadHandler = new Handler(thread.getLooper());
    }

    /**
     * The fast path skips the lock once the instance exists; the second check under the lock stops
     * two racing callers from each building a Manager.
     */
    public static Manager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (Manager.class) {
            if (instance != null) {
                return instance;
            }
            instance = new Manager();
            return instance;
        }

    }

    /**
     * Native install path used for device types 1 and 3.
     */
    public native void install(DeviceInfo device, ConnectCallBack connectCallBack, InstallCallBack installCallBack);

    /**
     * For type 2 this returns the AdbAdapter right after posting its connect and install, before
     * any of that work runs. It returns null for a null device or context, for types 1 and 3
     * handed to native, and for any other type.
     */
    public DeviceAdapter install(DeviceInfo device, Context context, ConnectCallBack connectCallBack, InstallCallBack installCallBack) {
        MyLog.log(MyLog.LogType.DEBUG,TAG,"call install");
        if (context == null || device == null) {
            MyLog.log(MyLog.LogType.INFOR,TAG,"install fail,check deviceinfo or context");
            return null;
        }
        mContextWeakReference = new WeakReference<>(context);
        Map<String, String> map = new HashMap<>();
        map.put("device", device.name);
        MtaReportMng.onMtaReport("t_remote_apk_install_start", map);
        MyLog.log(MyLog.LogType.DEBUG, TAG, "install:" + device.toString());
        DeviceAdapter deviceAdapter = null;
        // 类型 2 走 adb 适配器，类型 1 和 3 交给 native 安装
        switch (device.type) {
            case 2:
                deviceAdapter = new AdbAdapter(context, device);
                break;
            case 1:
                install(device, connectCallBack, installCallBack);
                return null ;
            case 3:
                install(device, connectCallBack, installCallBack);
                return null;
        }
        MyLog.log(MyLog.LogType.ERROR,TAG,"call install end");
        // The callbacks are copied at this point, so setGetActivityCallBack and
        // setConfirmDialogCallBack must be called before install to reach this adapter.
        if (deviceAdapter != null) {
            deviceAdapter.setGetActivityCallBack(mGetActivityCallBack);
            deviceAdapter.setConfirmDialogCallBack(mConfirmDialogCallBack);
        }
        // A null adapter is posted too. Example: type 5 leaves deviceAdapter null, and
        // MyRunnable.run then sees null and does nothing.
        threadHandler.post(new MyRunnable(deviceAdapter, connectCallBack, installCallBack));
        return deviceAdapter;
    }

    /**
     * Replaces the context reference that install stores.
     */
    public void setActivity(Activity activity) {
        this.mContextWeakReference = new WeakReference<Context>(activity);
    }

    public void setConfirmDialogCallBack(ConfirmDialogCallBack confirmDialogCallBack) {
        this.mConfirmDialogCallBack = confirmDialogCallBack;
    }

    public void setGetActivityCallBack(GetActivityCallBack getActivityCallBack) {
        this.mGetActivityCallBack = getActivityCallBack;
    }

    /**
     * Reads instance directly, so getInstance must have been called first. The activity is fetched
     * on the calling thread and the dialog is shown on its main thread; confirm sends "1" and
     * cancel sends "0" to confirmDialogCode. With no activity it only logs.
     */
    public static void showConfirmDialog(final String tips){
        MyLog.log(MyLog.LogType.INFOR,TAG,"showConfirmDialog "+tips);
        Context context = null;
        if(instance.mGetActivityCallBack != null) {
            context = instance.mGetActivityCallBack.onGetActivity();
        }
        if(context != null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(instance.mConfirmDialogCallBack != null) {
                        // Title and buttons read tip, confirm and cancel.
                        instance.mConfirmDialogCallBack.showConfirmDialog("提示",tips,"确认","取消", new ConfirmDialogCallBack.OnResultListener() {

                            @Override
                            public void onConfirm() {
                                MyLog.log(MyLog.LogType.INFOR,TAG,"showConfirmDialog onConfirm");
                                getInstance().confirmDialogCode("1");
                            }

                            @Override
                            public void onCancel() {
                                MyLog.log(MyLog.LogType.INFOR,TAG,"showConfirmDialog onCancel");
                                getInstance().confirmDialogCode("0");
                            }
                        });
                    }
                }
            });
        }else {
            MyLog.log(MyLog.LogType.ERROR,TAG,"showConfirmDialog,can't get activity");
        }
    }

    /**
     * Receives "1" or "0" from the confirm dialog.
     */
    public native void confirmDialogCode(String code);

    /**
     * Shows the pairing dialog for the singleton, which must already exist.
     */
    public static void showDialog() {
        showDialog(instance);
    }

    /**
     * The activity is looked up twice: once to get a main looper, and again inside the posted
     * task, because it may be gone by the time the task runs.
     */
    public static void showToast(final String tips){
        Context context = null;
        if(instance.mGetActivityCallBack != null) {
            context = instance.mGetActivityCallBack.onGetActivity();
        }
        if(context != null) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Context context = instance.mGetActivityCallBack.onGetActivity();
                    if(context != null){
                        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
                    }else{
                        MyLog.log(MyLog.LogType.ERROR,TAG,"showToast handler,can't get activity");
                    }
                }
            });
        }else{
            MyLog.log(MyLog.LogType.ERROR,TAG,"showToast,can't get activity");
        }
    }

    /**
     * Opens a TvPairingDialog on the activity's main thread. An entered code goes to
     * confirmInstallCode on the given manager, and closing without a code calls
     * dismissInstallCode.
     */
    public static void showDialog(final Manager manager){
        MyLog.log(MyLog.LogType.INFOR, TAG, "showDialog");
        Context context = null;
        if(instance.mGetActivityCallBack != null) {
            context = instance.mGetActivityCallBack.onGetActivity();
        }
        if(context != null) {
            // Cleared before posting, so an earlier dialog's code entry cannot suppress this
            // dialog's dismiss report.
            isEnterCode = false;
            new Handler(context.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Context context = instance.mGetActivityCallBack.onGetActivity();
                    if (context != null) {
                        TvPairingDialog pairingDialog = new TvPairingDialog(context);
                        pairingDialog.setOnPairingSuccessListener(new TvPairingDialog.IOnPairingSuccessListener() {
                            @Override
                            public void onEnter(String code) {
                                MyLog.log(MyLog.LogType.INFOR, TAG, "OnPairingSuccessListener：" + code);
                                isEnterCode = true;
                                manager.confirmInstallCode(code);
                            }
                        });
                        // Below API 14 the dialog window is set to the system alert type before it
                        // is shown.
                        if (Build.VERSION.SDK_INT < 14) {
                            pairingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                        pairingDialog.show();
                        // The dismiss listener reports a cancel only when onEnter has not set
                        // isEnterCode.
                        pairingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!isEnterCode) {
                                    manager.dismissInstallCode();
                                }
                            }
                        });
                    } else {
                        MyLog.log(MyLog.LogType.ERROR, TAG, "OnPairingSuccessListener,can't get activity");
                    }
                }
            });
        }else {
            MyLog.log(MyLog.LogType.ERROR,TAG,"showDialog,can't get activity");
        }
    }

    /**
     * Gets the code typed into the pairing dialog.
     */
    public native void confirmInstallCode(String code);

    /**
     * Called when the pairing dialog closes without a code.
     */
    public native void dismissInstallCode();

    /**
     * Task run on ManagerThread that connects the adapter and, on success, installs the APK,
     * sending every outcome to the caller's install callback.
     */
    private class MyRunnable implements Runnable {
        private DeviceAdapter deviceAdapter;
        private ConnectCallBack connectCallBack;
        private InstallCallBack installCallBack;

        private MyRunnable(DeviceAdapter deviceAdapter, ConnectCallBack connectCallBack, InstallCallBack installCallBack) {
            this.deviceAdapter = deviceAdapter;
            this.connectCallBack = connectCallBack;
            this.installCallBack = installCallBack;
        }

        /**
         * Handles the connect result; a failed connect reaches the caller twice, through
         * connectCallBack.connected and then installCallBack.onInstalled with the same code.
         */
        private class ManagerConnectCallBack implements ConnectCallBack {
            @Override
            public void connected(final int code, String msg) {

                long time = System.currentTimeMillis();
                MyLog.log(MyLog.LogType.INFOR, TAG, "connected,time:" + time);
                Map<String, String> map = new HashMap<>();
                if (deviceAdapter.getDeviceInfo() != null)
                    map.put("device", deviceAdapter.getDeviceInfo().name);
                map.put("time", String.valueOf(time));
                map.put("errcode", String.valueOf(code));
                MtaReportMng.onMtaReport("t_remote_connect_end", map);

                if (connectCallBack != null)
                    connectCallBack.connected(code, msg);

                // Code 0 means connected; any other code goes straight to onInstallFail.
                if (code == 0) {
                    String apkPath = UpgradeManager.getApkFilePath();
                    boolean exists = false;
                    if (!TextUtils.isEmpty(apkPath)) {
                        File file = new File(apkPath);
                        exists = file.isFile() && file.exists();
                    }
                    // An empty path, or a path that is missing or not a file, fails with 1002
                    // without asking the adapter to install.
                    if (!exists) {
                        onInstallFail(1002, "need install apk");
                        return;
                    }
                    // Wraps the caller's install callback to add reporting: code 0 from
                    // onInstalled goes through onInstalledSucc, and any other code goes through
                    // onInstallFail.
                    deviceAdapter.install(new InstallCallBack() {
                        @Override
                        public void onInstalled(final int code, String msg) {
                            long time = System.currentTimeMillis();
                            MyLog.log(MyLog.LogType.INFOR, TAG, "onInstalled,time:" + time);
                            Map<String, String> map = new HashMap<>();
                            if (deviceAdapter.getDeviceInfo() != null)
                                map.put("device", deviceAdapter.getDeviceInfo().name);
                            map.put("time", String.valueOf(time));
                            map.put("errcode", String.valueOf(code));
                            MtaReportMng.onMtaReport("t_remote_internal_install_end", map);

                            if (code == 0) {
                                onInstalledSucc(code, msg);
                            } else {
                                onInstallFail(code, msg);
                            }
                        }

                        @Override
                        public void onInstalling(int code, int progress, Object object) {
                            // Only a progress call with code 0 is reported as the install start;
                            // every call is forwarded whatever its code.
                            if (code == 0) {
                                long time = System.currentTimeMillis();
                                MyLog.log(MyLog.LogType.INFOR, TAG, "start install,time:" + time);
                                Map<String, String> map = new HashMap<>();
                                if (deviceAdapter.getDeviceInfo() != null)
                                    map.put("device", deviceAdapter.getDeviceInfo().name);
                                map.put("time", String.valueOf(time));
                                MtaReportMng.onMtaReport("t_remote_internal_install_stared", map);
                            }
                            if (installCallBack != null)
                                installCallBack.onInstalling(code, progress, object);
                        }
                    });
                } else {
                    onInstallFail(code, msg);
                }
            }
        }

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            MyLog.log(MyLog.LogType.INFOR, TAG, "start connect,time:" + time);
            Map<String, String> map = new HashMap<>();
            if (deviceAdapter != null && deviceAdapter.getDeviceInfo() != null) {
                map.put("device", deviceAdapter.getDeviceInfo().name);
                map.put("time", String.valueOf(time));
                MtaReportMng.onMtaReport("t_remote_connect_started", map);
                deviceAdapter.connect(new ManagerConnectCallBack());
            }
        }

        /**
         * Failures are delivered through onInstalled with the nonzero code, so callers tell
         * success from failure by that code.
         */
        private void onInstallFail(int code, String msg) {
            MyLog.log(MyLog.LogType.INFOR, TAG, "connect fail");
            Map<String, String> map = new HashMap<>();
            if (deviceAdapter.getDeviceInfo() != null)
                map.put("device", deviceAdapter.getDeviceInfo().name);
            map.put("errcode", String.valueOf(code));
            MtaReportMng.onMtaReport("t_remote_apk_install_fail", map);
            if (installCallBack != null)
                installCallBack.onInstalled(code, msg);
        }

        /**
         * The caller's onInstalled with code 0 is delayed 10000 ms, ten seconds, on ManagerThread;
         * nothing is sent when installCallBack is null.
         */
        private void onInstalledSucc(final int code, final String msg) {
            Map<String, String> map = new HashMap<>();
            if (deviceAdapter.getDeviceInfo() != null)
                map.put("device", deviceAdapter.getDeviceInfo().name);
            MtaReportMng.onMtaReport("t_remote_apk_installed", map);
            if (installCallBack != null) {
                for (int i : Connect.ports) {
                    DeviceInfo d = new DeviceInfo();
                    d.ipAddr = deviceAdapter.getDeviceInfo().ipAddr;
                    d.port = i;
                }
                threadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        installCallBack.onInstalled(code, msg);
                    }
                }, 10000);
            }

        }

    }

}
