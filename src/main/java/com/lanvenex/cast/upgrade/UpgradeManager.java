/*
 * Keeps this process's view of the upgrade flow and links the remote upgrade service, the script
 * side and the upgrade screen. init hands the check and download proxies to UpgradeManager2,
 * registers the JS methods and, in the main process, binds the service; UpgradeServiceConnection
 * then fills service and replays any check requested before binding. The service reports back
 * through the IUpgradeCallback methods, which set state and upgradeItem. getUpgradeStatus reads
 * those fields, and startUpgrade either asks the service to download or opens UpgradeActivity.
 */
package com.lanvenex.cast.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.lanvenex.cast.activity.UpgradeActivity;
import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.jsapi.JsApiRegistry;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.framework.core.upgrade.IUpgradeCallback;
import com.lanvenex.cast.framework.core.upgrade.IUpgradeService;
import com.lanvenex.cast.framework.core.upgrade.UpgradeManager2;
import com.lanvenex.cast.framework.core.upgrade.UpgradeService;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeConfig;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;
import com.tencent.mtt.hippy.common.HippyMap;

import org.json.JSONObject;

public class UpgradeManager extends IUpgradeCallback.Stub {

    /**
     * Written by UpgradeServiceConnection on connect and cleared on disconnect; while null, calls
     * that need it must wait or be skipped.
     */
    IUpgradeService service;

    private UpgradeState state = UpgradeState.NO_UPDATE;
    private UpgradeItem upgradeItem = null;
    /**
     * Set when a check is requested before the service connects; the connection clears it and
     * reruns startUpgradeCheck.
     */
    boolean pendingCheck = false;
    /**
     * Set once startUpgrade asks for a download, so that a later onDownloaded opens the upgrade
     * screen.
     */
    private boolean downloadRequested = false;

    private static volatile UpgradeManager instance;

    private ServiceConnection serviceConnection = new UpgradeServiceConnection(this);

    public void startUpgradeCheck() {
        if (service != null) {
            PLog.info("UpgradeManager", "startUpgradeCheck ");
            try {
                UpgradeConfig.UpgradeConfigBuilder builder = new UpgradeConfig.UpgradeConfigBuilder();
                builder.setAutoDownload(true);
                builder.setSilentInstall(false);
                UpgradeConfig config = builder.build();

                // Over the binder, the config is pushed before the check starts and this manager
                // is registered as the callback after it. A RemoteException at any step skips the
                // remaining ones.
                service.updateConfig(config);
                service.startUpgradeCheck();
                service.registerScene(this);
            } catch (RemoteException e) {
                PLog.error("UpgradeManager", "remote startUpgradeCheck exception:" + e);
            }
        } else {
            // the check runs once the service is connected
            pendingCheck = true;
        }
    }

    @Override
    public void onCheckResult(UpgradeItem item) {
        PLog.info("UpgradeManager", "onCheckNewUpdate: " + item);
        upgradeItem = item;
        // Moving to WAITING_DOWNLOAD lets startUpgrade trigger a download.
        state = UpgradeState.WAITING_DOWNLOAD;
    }

    @Override
    public void onStart() {
        PLog.info("UpgradeManager", "onStartCheck");
    }

    @Override
    public void onFailure(int errCode, String message) {
        PLog.info("UpgradeManager", "onCheckNoUpdate, code=" + errCode + ", msg=" + message);
        upgradeItem = null;
        state = UpgradeState.NO_UPDATE;
    }

    @Override
    public void onUpgradeFound(UpgradeItem item) {
        PLog.info("UpgradeManager", "onSpaceNotEnough");
        // Unlike onCheckResult, this leaves upgradeItem as it was; the passed item goes only to
        // the activity.
        state = UpgradeState.WAITING_DOWNLOAD;

        // activity type 3: not enough space
        showUpgradeActivity(item, 3);
    }

    @Override
    public void onError(int errCode, String message) {
        PLog.error("UpgradeManager", "onCheckFailure, code=" + errCode + ", msg=" + message);
        upgradeItem = null;
        state = UpgradeState.NO_UPDATE;
    }

    @Override
    public void onWarning(int errCode, String message) {
        PLog.info("UpgradeManager", "onDownloadFailure, code=" + errCode + ", msg=" + message);
        // Keeps upgradeItem so startUpgrade can retry the download.
        state = UpgradeState.WAITING_DOWNLOAD;
    }

    @Override
    public void onComplete() {
        PLog.info("UpgradeManager", "onTerminate");
        upgradeItem = null;
        state = UpgradeState.NO_UPDATE;
    }

    @Override
    public void onCancel() {
        PLog.info("UpgradeManager", "onStartDownload");
        // State becomes DOWNLOADING, in which startUpgrade does nothing.
        state = UpgradeState.DOWNLOADING;
    }

    @Override
    public void onProgress(float progress) {
        PLog.info("UpgradeManager", "onDownloadProgressUpdate: " + progress);
    }

    @Override
    public void onDownloaded(UpgradeItem item, String filePath, boolean isSticky, boolean isCached) {
        PLog.info("UpgradeManager", "onDownloadSuccess: " + item + ", path=" + filePath + ", isSticky=" + isSticky + ", isCached=" + isCached);

        upgradeItem = item;
        state = UpgradeState.WAITING_INSTALL;

        // Without a cached package or a user request, the file is only recorded; the screen opens
        // later through startUpgrade in WAITING_INSTALL.
        if (isCached || downloadRequested) {
            // activity type 2: forced upgrade, 1: normal upgrade
            int activityType = item.isForceUpgrade() ? 2 : 1;
            showUpgradeActivity(item, activityType);
        }
    }

    @JsApiMethod(receiveModule = "PackageManager", receiveFunction = "getUpgradeStatus")
    public void getUpgradeStatus(final JSONObject request, final HippyMap response) {
        // ret is the state's ordinal: 0 no update, 1 waiting download, 2 downloading, 3 waiting
        // install. version is added only when an item is known.
        response.pushInt("ret", state.ordinal());

        if (upgradeItem != null)
            response.pushString("version", upgradeItem.getVersionName());
    }

    @JsApiMethod(receiveModule = "PackageManager", receiveFunction = "startUpgrade")
    public void startUpgrade(JSONObject request, HippyMap response) {
        // Only NO_UPDATE is below WAITING_DOWNLOAD; DOWNLOADING matches no branch and is a no-op.
        if (state.ordinal() < UpgradeState.WAITING_DOWNLOAD.ordinal()) {
            PLog.warn("UpgradeManager", "startUpgrade but not upgrade");
        } else if (state == UpgradeState.WAITING_DOWNLOAD) {
            PLog.info("UpgradeManager", "startUpgrade download");

            // Reading service once into a local variable stops a disconnect between the null check
            // and the call from causing a null dereference.
            IUpgradeService upgradeService = service;
            if (upgradeService == null) {
                PLog.warn("UpgradeManager", "startUpgrade download but service not bound");
                return;
            }

            try {
                downloadRequested = true;
                // WAITING_DOWNLOAD is only reached through service callbacks, but the service may
                // have disconnected since then.
                upgradeService.startUpgradeDownload();
            } catch (RemoteException e) {
                PLog.error("UpgradeManager", "startUpgrade download had something wrong:" + e);
            }
        } else if (state == UpgradeState.WAITING_INSTALL) {
            // A missing item resets the state to NO_UPDATE rather than opening an empty screen.
            if (upgradeItem == null) {
                state = UpgradeState.NO_UPDATE;
                return;
            }

            int activityType = upgradeItem.isForceUpgrade() ? 2 : 1;
            showUpgradeActivity(upgradeItem, activityType);
        }
    }

    private void showUpgradeActivity(UpgradeItem upgradeItem, int type) {
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), UpgradeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an activity,
        // starts it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("upgrade_activity_type", type);
        bundle.putParcelable("upgrade_activity_item", upgradeItem);
        intent.putExtras(bundle);
        AppContext.getContext().startActivity(intent);
    }

    public static UpgradeManager getInstance() {
        // Double-checked locking on the volatile field creates exactly one instance even when
        // several threads call this first.
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        UpgradeManager2.getInstance().init(new UpgradeCheckProxy(), new UpgradeDownloadProxy(context));

        JsApiRegistry.getInstance().register(this);

        // Other processes get the proxies and the JS registration but never bind the service, so
        // their checks stay pending.
        if (PackageUtils.isMainProcess(context)) {
            bindUpgradeService(context);
        }
    }

    private void bindUpgradeService(Context context) {
        if (service != null)
            return;

        PLog.info("UpgradeManager", "start bindUpgradeService");

        try {
            Intent intent = new Intent();
            intent.setClass(context, UpgradeService.class);
            // BIND_AUTO_CREATE starts the service if needed; the result arrives later in
            // serviceConnection.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            PLog.error("UpgradeManager", "bindUpgradeService Exception = " + e);
        }
    }
}
