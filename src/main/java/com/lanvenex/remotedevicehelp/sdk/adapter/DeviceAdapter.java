/*
 * Base class for adapters that connect to a remote device and install an app on it. The
 * constructor gives each instance three things: its own started background thread with a handler
 * for blocking work, a handler on the main looper for UI work, and a Volley request queue.
 * Subclasses implement connect and install. The UI helpers post tip dialogs and toasts to the main
 * thread. Dialogs go through a ConfirmDialogCallBack set from outside, and an activity is obtained
 * through a separate GetActivityCallBack. mStatus starts at STATUS_WAIT.
 */
package com.lanvenex.remotedevicehelp.sdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.core.ConfirmDialogCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.GetActivityCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

public abstract class DeviceAdapter {
    /**
     * Lifecycle values for mStatus: a waiting state, then connecting, connected or connect-fail,
     * then installing, installed or install-fail.
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_CONNECT_FAIL = 3;
    public static final int STATUS_INSTALLING = 4;
    public static final int STATUS_INSTALLED = 5;
    public static final int STATUS_INSTALL_FAIL = 6;

    public int mStatus = STATUS_WAIT;
    protected RequestQueue mQueue;
    protected Context mContext;
    protected DeviceInfo mDeviceInfo; //推送设备信息
    /**
     * Volley policy with a 1000 ms initial timeout, at most one retry and a backoff multiplier of
     * 1.0.
     */
    protected DefaultRetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy(1000, 1, 1.0f);
    public Handler mHandler;
    public Handler mUiHandler = null;
    /**
     * Each adapter gets its own named thread, which backs mHandler once the constructor starts it.
     */
    private HandlerThread mHandlerThread = new HandlerThread("serverDeviceAdapter");
    private ConfirmDialogCallBack mConfirmDialogCallBack;
    private GetActivityCallBack mGetActivityCallBack;

    protected DeviceAdapter(Context context, DeviceInfo deviceInfo) {
        // The thread must be started before getLooper, because getLooper returns null for a thread
        // that isn't alive and otherwise waits until the looper exists.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());//后台工作线程
        // Work posted here runs on the main thread, which toasts and dialogs need.
        mUiHandler = new Handler(context.getMainLooper());//主线程
        mContext = context;
        mDeviceInfo = deviceInfo;
        mQueue = Volley.newRequestQueue(context);
    }

    public void setConfirmDialogCallBack(ConfirmDialogCallBack confirmDialogCallBack) {
        mConfirmDialogCallBack = confirmDialogCallBack;
    }

    public void setGetActivityCallBack(GetActivityCallBack getActivityCallBack) {
        mGetActivityCallBack = getActivityCallBack;
    }

    /**
     * Returns whatever the callback supplies, or null when no callback has been set, so callers
     * must handle null.
     */
    public Context getActivity(){
        if(mGetActivityCallBack != null){
           return mGetActivityCallBack.onGetActivity();
        }else{
            return null;
        }
    }

    /**
     * The dialog is always shown on the main thread. If no ConfirmDialogCallBack is set when the
     * runnable runs, nothing is shown and the listener is never called.
     */
    public void showTipsDialog(String tips, ConfirmDialogCallBack.OnResultListener onResultListener) {
        if (mHandler != null) {
            mUiHandler.post(new TipsRunnable(tips, onResultListener));
        }
    }

    private class TipsRunnable implements Runnable {
        String mTips;
        ConfirmDialogCallBack.OnResultListener mOnResultListener;

        TipsRunnable(String tips, ConfirmDialogCallBack.OnResultListener onResultListener) {
            mTips = tips;
            mOnResultListener = onResultListener;
        }

        @Override
        public void run() {
            // The callback is read when the runnable runs, not when it is posted, so one set in
            // between is still used.
            if (mConfirmDialogCallBack != null) {
                mConfirmDialogCallBack.showConfirmDialog("提示", mTips, "确认", "取消", mOnResultListener);
            }
        }
    }

    /**
     * 打开APP
     */
    public void openApp() {
        MyLog.log(MyLog.LogType.INFOR, "DeviceAdapter","openApp");
    }

    /**
     * 连接设备
     */
    public abstract boolean connect(ConnectCallBack connectCallBack);

    /**
     * 安装APK
     */
    public abstract boolean install(InstallCallBack installCallBack);

    /**
     * Callable from any thread: the toast is built and shown on the main looper using the
     * adapter's context.
     */
    public void showToast(String toast) {
        if (mHandler != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * Lets subclasses queue blocking socket and network work on the adapter's own background
     * thread.
     */
    public Handler getThreadHandler() {
        return mHandler;
    }
}
