/*
 * Process-wide entry point of the remote device SDK: it loads the native library, forwards scans,
 * device removal and GUID updates to native methods, and hands install, dialog and upgrade work to
 * other managers. init must run first, because the scan, device, dialog and upgrade calls check
 * PluginTools' isLoadso flag and return null, false or nothing while the library is not loaded.
 * The native calls these methods make catch UnsatisfiedLinkError and only log it. startScan
 * registers its callback with the ScanTask singleton before the native scan begins, and registered
 * business types answer version queries through checkSupport.
 */
package com.lanvenex.remotedevicehelp.sdk.enternal;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lanvenex.aiagent.base.context.AgentInitializer;
import com.lanvenex.common.Logger;
import com.lanvenex.common.MtaReportListener;
import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.adapter.DeviceAdapter;
import com.lanvenex.remotedevicehelp.sdk.core.ConfirmDialogCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.GetActivityCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.IScanTaskCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.remotedevicehelp.sdk.tvengine.Manager;
import com.lanvenex.remotedevicehelp.sdk.upgrade.DownloadCallBack;
import com.lanvenex.remotedevicehelp.sdk.upgrade.PluginTools;
import com.lanvenex.remotedevicehelp.sdk.upgrade.UpgradeManager;
import com.lanvenex.transmissionsdk.api.model.Business;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.utils.TMReport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RDSDKMgr {

    private static final String TAG = "RDSDKMgr";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile RDSDKMgr rdSdkMgr = null;
    private String mGuid;
    private Context mContext;
    /**
     * Registered businesses keyed by their type; a later registration of the same type replaces
     * the earlier one.
     */
    private ConcurrentHashMap<String, Business> mBusinessMap = new ConcurrentHashMap<String, Business>();

    public static final int VERSION_LOW = -1;//low
    public static final int VERSION_EQUAL = 0;//equals
    public static final int VERSION_HIGH = 1;//high

    public static RDSDKMgr getInstance() {
        if (rdSdkMgr == null) {
            synchronized (RDSDKMgr.class) {
                if (rdSdkMgr == null) {
                    rdSdkMgr = new RDSDKMgr();
                }
            }
        }
        return rdSdkMgr;
    }

    /**
     * Subtracts the requested version from the registered one: registered 5 against 3 gives 2 and
     * VERSION_HIGH, 5 against 5 gives VERSION_EQUAL, and 5 against 7, or any unregistered type,
     * gives VERSION_LOW.
     */
    public int checkSupport(String type, int version) {
        Business business = mBusinessMap.get(type);
        if (business != null) {
            int verison = business.version - version;
            if (verison > 0) {
                return VERSION_HIGH;
            } else if (verison == 0) {
                return VERSION_EQUAL;
            }
        }
        return VERSION_LOW;
    }

    public void clearScanResult() {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "clearScanResult so can't loading");
            return;
        }
        try {
            scanManager_clearScanResult();
        } catch (UnsatisfiedLinkError e) {
            MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "call jni fail" + e.getMessage());
        }

    }

    /**
     * Null means either the library is not loaded or the native call failed to link.
     */
    public List<DeviceInfo> getScanResult() {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "getScanResult so can't loading");
            return null;
        }
        try {
            return scanManager_getScanResult();
        } catch (UnsatisfiedLinkError e) {
            MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "call jni fail" + e.getMessage());
            return null;
        }

    }


    /**
     * Throws NullPointerException for a null context; after the loader runs with the guid, whether
     * loading worked is read back from isLoadso, and init stops there if it is false.
     */
    public void init(Context context, String guid) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        MyLog.log(MyLog.LogType.DEBUG, "RDSDKMgr", "loadSoWithCheck start");
        PluginTools.getInstance().loadSoWithCheck(context, "remotesdk", guid);
        MyLog.log(MyLog.LogType.DEBUG, "RDSDKMgr", "loadSoWithCheck end");
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "init fail" + " === so can't loading  ====");
            return;
        }

        try {
        	// The native side is initialised with AgentInitializer's context, not the context
        	// argument, and device_model is then set to the build model in the connect message
        	// body; if initNative fails to link, setConnectMsgBody is skipped.
        	initNative(AgentInitializer.getContext());
            setConnectMsgBody("device_model", Build.MODEL);
        } catch (UnsatisfiedLinkError e) {
            MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "init fail" + ":" + e.getMessage());
        }
        try {
			// Kept in its own try block so a link failure in the init calls above does not stop
			// this call, and its own failure is only logged.
			onMtaReport();
		} catch (UnsatisfiedLinkError e) {
			MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "call jni fail" + e.getMessage());
		}

    }


    private native void initNative(Context context);

    public DeviceAdapter install(DeviceInfo deviceinfo, ConnectCallBack connectCallBack, InstallCallBack installCallBack) {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "install so can't loading");
            return null;
        }
        // Unlike the scan calls, this one catches no UnsatisfiedLinkError; it returns whatever
        // Manager returns, and null when the library is not loaded.
        DeviceAdapter deviceAdapter = Manager.getInstance().install(deviceinfo, AgentInitializer.getContext(), connectCallBack, installCallBack);
        return deviceAdapter;
    }

    public void registerBusiness(Business business) {
        // business must be non-null; its type is the key that checkSupport and unregisterBusiness
        // look up.
        mBusinessMap.put(business.type, business);
    }

    public boolean removeDevice(DeviceInfo deviceInfo) {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "so can't loading");
            return false;
        }
        try {
            return scanManager_removeDevice(deviceInfo);
        } catch (UnsatisfiedLinkError e) {
            MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "call jni fail" + e.getMessage());
            return false;
        }

    }

    private native List<DeviceInfo> scanManager_getScanResult();

    private native void scanManager_clearScanResult();

    private native void startScan(String localIp, int serviceType);

    private native void cancelScan();

    private native boolean scanManager_removeDevice(DeviceInfo deviceInfo);

	public native void onMtaReport();


    public void setConfirmDialogCallBack(ConfirmDialogCallBack callBack) {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "setConfirmDialogCallBack so can't loading");
            return;
        }
        Manager.getInstance().setConfirmDialogCallBack(callBack);
    }

    public void setGetActivityCallBack(GetActivityCallBack callBack) {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "setGetActivityCallBack so can't loading");
            return;
        }
        Manager.getInstance().setGetActivityCallBack(callBack);
    }

    public void setOnLogListener(Logger onLogListener) {
        MyLog.setLogger(onLogListener);
    }

    public void setOnMtaReportListener(final MtaReportListener listener) {
        // The given listener is wrapped and called without a null check, so it must be non-null by
        // the time a report arrives.
        TMReport.setOnMtaReportListener(new MtaReportListener() {
            @Override
            public void onMtaReport(String mtaEventId, Map<String, String> params) {
                listener.onMtaReport(mtaEventId, params);
            }
        });
    }

    public void startDownloadApk(String downloadUrl, DownloadCallBack callBack) {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "startDownloadApk so can't loading");
            return;
        }
        UpgradeManager.downloadApk(downloadUrl, callBack);
    }

    public void startScan(IScanTaskCallBack scanTaskCallBack, int serviceType) {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "startScan so can't loading");
            return;
        }


        // Scanning needs this device's IPv4 address on Wi-Fi; the address comes from the Wi-Fi
        // connection info and stays empty when Wi-Fi is off or the manager is missing.
        WifiManager wifiManager = (WifiManager) AgentInitializer.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String localIp = "";
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo info = null;
            // Any Throwable from reading the connection info is swallowed, leaving info null and
            // the address empty.
            try {
                info = wifiManager.getConnectionInfo();
            } catch (Throwable e) {
            }
            if (info != null) {
                localIp = Formatter.formatIpAddress(info.getIpAddress());
            }
        }
        if (TextUtils.isEmpty(localIp) || "0.0.0.0".equals(localIp)) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "can't get localip");
            return;
        }

        MyLog.log(MyLog.LogType.INFOR, "RD_SDKMgr", "localip:" + localIp + " scanType:" + serviceType);


        // Registered before the native scan starts; setCallback also replays the devices ScanTask
        // already holds for this type.
        ScanTask.getInstance().setCallback(serviceType, scanTaskCallBack);
        try {
            startScan(localIp, serviceType);
        } catch (UnsatisfiedLinkError e) {
            MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "call jni fail" + e.getMessage());
        }

    }

    public void stopDownloadApk() {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "stopDownloadApk so can't loading");
            return;
        }
        UpgradeManager.pause();
    }

    public String getSDKVersion() {
        return "4.7.0.1029";
    }

    public void stopScan() {
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "stopScan so can't loading");
            return;
        }
        try {
            cancelScan();
        } catch (UnsatisfiedLinkError e) {
            MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "call jni fail" + e.getMessage());
        }

    }


    public void unregisterBusiness(Business business) {
        // Removes by type only, so whatever business is registered under that type is dropped, not
        // just this object.
        mBusinessMap.remove(business.type);
    }

    private native void updateGUID(String strGUID);

    /**
     * this method is to update a field of the connect msg body, eg: device_model.
     *
     * @param key   field name, like device_model
     * @param value field value
     */
    private native void setConnectMsgBody(String key, String value);

    public void updatePhoneGUID(String strGuid) {
        // The GUID is stored and handed to PluginTools even when the library is not loaded; only
        // the native update is skipped then.
        mGuid = strGuid;
        PluginTools.getInstance().updateGUID(strGuid);
        if (!PluginTools.getInstance().isLoadso) {
            MyLog.log(MyLog.LogType.WARNING, "RD_SDKMgr", "updatePhoneGUID so can't loading");
            return;
        }
        try {
            updateGUID(mGuid);
        } catch (UnsatisfiedLinkError e) {
            MyLog.log(MyLog.LogType.ERROR, "RD_SDKMgr", "call jni fail" + e.getMessage());
        }

    }

    public native String getPlugVersion();


}
