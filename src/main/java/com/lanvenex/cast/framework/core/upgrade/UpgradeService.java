/*
 * Runs the upgrade flow as a bound Android Service, keeping an UpgradeTask whose status moves from
 * check to download to install. Remote clients drive the flow through the IUpgradeService binder
 * and register IUpgradeCallback objects. The checker, downloader and installer report back through
 * the three listener interfaces, which update task.status and pass most events on to the most
 * recently registered callback. Each check result or check error schedules the next check on a
 * main-thread Handler, so checks keep repeating. task and upgradeConfig are shared between Binder
 * threads and those callbacks without locks, while the callback stack is guarded by the service's
 * monitor.
 */
package com.lanvenex.cast.framework.core.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.cast.framework.core.upgrade.impl.UpgradeChecker;
import com.lanvenex.cast.framework.core.upgrade.impl.UpgradeDownloader;
import com.lanvenex.cast.framework.core.upgrade.impl.UpgradeInstaller;
import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeDownloadListener;
import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeInstallListener;
import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeStateListener;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeConfig;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeTask;

import java.util.Stack;

/**
 * 升级业务管理器
 */
public class UpgradeService extends Service implements UpgradeStateListener,
        UpgradeDownloadListener, UpgradeInstallListener {

    /**
     * Bound to the main looper, so scheduled checks and the delayed exit run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //回调，监听下载安装状态时使用
    private Stack<IUpgradeCallback> callbacks;

    //升级检查、下载、安装器
    private UpgradeChecker checker;
    private UpgradeDownloader downloader;
    private UpgradeInstaller installer;

    /**
     * Null until the first check. A new check replaces it, and onInstallStart sets it back to
     * null.
     */
    private UpgradeTask task;//升级任务信息
    /**
     * Starts as UpgradeConfig.DEFAULT in onCreate and changes only when a non-null config arrives.
     */
    private UpgradeConfig upgradeConfig;//升级配置
    private Runnable checkRunnable;//检查任务

    /**
     * When called from another process, these methods run on Binder threads.
     */
    private IUpgradeService.Stub binder = new IUpgradeService.Stub() {
        @Override
        public void updateConfig(UpgradeConfig config) {
            PLog.info("Upgrade_UpgradeService", "reveive remote call: updateConfig");
            // A null config is ignored, so the previous settings stay in force.
            if (config != null) {
                upgradeConfig = config;
            }
        }

        @Override
        public void startUpgradeDownload() {
            PLog.info("Upgrade_UpgradeService", "reveive remote call: startUpgradeDownload");
            startDownloadInternal();
        }

        @Override
        public void startUpgradeCheck() {
            PLog.info("Upgrade_UpgradeService", "reveive remote call: startUpgradeCheck");
            startCheckInternal();
        }

        @Override
        public void terminateApp() {
            PLog.info("Upgrade_UpgradeService", "remote call: terminateApp");
            // Exit is posted one second later on the main thread, so this call can return to the
            // caller before the process ends.
            handler.postDelayed(() -> System.exit(0), 1000);
        }

        @Override
        public UpgradeStatus getUpgradeStatus() {
            if (task != null) {
                return task.status;
            }
            // With no task at all, the service reports WAITING.
            return UpgradeStatus.WAITING;
        }

        @Override
        public void startUpgradeInstall() {
            PLog.info("Upgrade_UpgradeService", "reveive remote call: startUpgradeInstall");
            startInstallInternal();
        }

        @Override
        public void registerScene(IUpgradeCallback callback) {
            PLog.info("Upgrade_UpgradeService", "reveive remote call: registerScene " + callback);
            if (callback == null) {
                return;
            }
            // callbacks is null before onCreate, and in that case the callback is dropped.
            synchronized (UpgradeService.this) {
                if (callbacks != null) {
                    callbacks.push(callback);
                }
            }
            // A newly registered callback is sent the pending state at once. INSTALL_WAITING
            // replays onDownloaded with the saved file path and true as the third argument.
            // DOWNLOAD_WAITING replays onCheckResult. Any other state sends nothing.
            if (task == null || task.upgradeItem == null) {
                // 没有待通知的升级信息
                return;
            }
            try {
                if (task.status == UpgradeStatus.INSTALL_WAITING) {
                    // 通知升级包已经下载完毕, 等待安装
                    callback.onDownloaded(task.upgradeItem,
                            task.errorMessage, true, task.silent);
                } else if (task.status == UpgradeStatus.DOWNLOAD_WAITING) {
                    // 通知有新升级
                    callback.onCheckResult(task.upgradeItem);
                }
            } catch (RemoteException e) {
                PLog.error("Upgrade_UpgradeService", "remote call exception:" + e);
            }
        }

        @Override
        public void unregisterScene(IUpgradeCallback callback) {
            PLog.info("Upgrade_UpgradeService", "reveive remote call: unregisterScene " + callback);
            if (callback == null) {
                return;
            }
            synchronized (UpgradeService.this) {
                if (callbacks != null) {
                    // Stack.remove matches by equals, and a callback that is not found leaves the
                    // stack unchanged.
                    callbacks.remove(callback);
                }
            }
        }
    };

    /**
     * 检查升级
     */
    private void startCheckInternal() {
        PLog.info("Upgrade_UpgradeService", "startCheckUpgradeInternal");
        // A check is allowed only with no task or with status WAITING. For example, CHECKING has
        // code 1, which is greater than 0, so it is rejected.
        if (task != null && task.status.laterThen(UpgradeStatus.WAITING)) {
            PLog.error("Upgrade_UpgradeService", "illegal state, start check when " + task.status);
            return;
        }
        if (checker == null) {
            // checker is null only before onCreate has run.
            throw new IllegalStateException("can not call method directly");
        }
        // A fresh task drops any earlier item. The service passes itself as both the context and
        // the result listener.
        task = new UpgradeTask();
        checker.check(this, this);
    }

    /**
     * 开始下载升级包
     */
    private void startDownloadInternal() {
        if (task == null || task.upgradeItem == null) {
            PLog.error("Upgrade_UpgradeService", "startDownloadUpgradeInternal failed, can not find upgrade item");
            return;
        }
        // The download is allowed up to DOWNLOAD_WAITING, code 2. DOWNLOADING, code 3, is
        // rejected, so a second download cannot start while one is running.
        if (task.status.laterThen(UpgradeStatus.DOWNLOAD_WAITING)) {
            PLog.error("Upgrade_UpgradeService", "illegal state, start download when " + task.status);
            return;
        }
        PLog.info("Upgrade_UpgradeService", "startDownloadUpgradeInternal");
        if (downloader == null) {
            throw new IllegalStateException("can not call method directly");
        }
        // The size limit comes from the current config.
        downloader.startDownload(this, task.upgradeItem, upgradeConfig.getMaxApkSize(), this);
    }

    /**
     * 开始安装升级包
     */
    private void startInstallInternal() {
        if (task == null || task.upgradeItem == null) {
            PLog.error("Upgrade_UpgradeService", "startInstallUpgradeInternal failed, can not find upgrade item");
            return;
        }
        // The install is allowed up to INSTALL_WAITING, code 4. INSTALLING, code 5, is rejected.
        if (task.status.laterThen(UpgradeStatus.INSTALL_WAITING)) {
            PLog.error("Upgrade_UpgradeService", "illegal state, start install when " + task.status);
            return;
        }
        PLog.info("Upgrade_UpgradeService", "startInstallUpgradeInternal");
        if (installer == null) {
            throw new IllegalStateException("can not call method directly");
        }
        // task.errorMessage holds the downloaded file path set in onReady. The silent flag is
        // taken from the config, not from task.silent.
        installer.install(this, task.errorMessage, upgradeConfig.isSilentInstall(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        PLog.info("Upgrade_UpgradeService", "UpgradeService onBind.");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls onCreate before onBind, so these objects exist before any binder call can
        // reach them.
        callbacks = new Stack<>();
        checker = new UpgradeChecker();
        downloader = new UpgradeDownloader();
        installer = new UpgradeInstaller();
        upgradeConfig = UpgradeConfig.DEFAULT;
    }

    // 获取注册的回调
    private IUpgradeCallback getCallback() {
        if (callbacks == null || callbacks.empty()) {
            return null;
        }
        // Only the top of the stack, the most recently registered callback, receives events.
        return callbacks.peek();
    }

    /**
     * 检查升级失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    @Override
    public void onUpgradeError(int code, String msg) {
        PLog.error("Upgrade_UpgradeService", "check upgrade failed, code=" + code + ", msg=" + msg);
        // Going back to WAITING lets the rescheduled check pass the guard in startCheckInternal.
        task.status = UpgradeStatus.WAITING;
        //重置时间
        scheduleNextUpgrade(upgradeConfig.getCheckIntervalMillis());
        IUpgradeCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.onError(code, msg);
            } catch (RemoteException e) {
                PLog.error("Upgrade_UpgradeService", "remote onCheckFailure exception:" + e);
            }
        }
    }

    /**
     * 检查升级结果：有新升级/下一次检查升级
     *
     * @param code       错误码
     * @param msg        错误信息
     * @param upgradeResult 升级信息
     */
    @Override
    public void onResult(int code, String msg, UpgradeItem upgradeResult) {
        PLog.info("Upgrade_UpgradeService", "check upgrade success, code=" + code + ", msg=" + msg + ", upgrade result=" + upgradeResult);
        // The config's retry interval is the default. A positive nextReqTime in seconds overrides
        // it, so 600 becomes 600000 ms.
        int retryInterval = upgradeConfig.getRetryIntervalMillis();
        if (upgradeResult != null && upgradeResult.getNextReqTime() > 0) {
            retryInterval = upgradeResult.getNextReqTime() * 1000;
        }
        //重置时间
        scheduleNextUpgrade(retryInterval);
        // A code of 0 means a new upgrade was found. Any other code returns the task to WAITING.
        if (code != 0) {//无新升级
            task.status = UpgradeStatus.WAITING;
            IUpgradeCallback callback = getCallback();
            if (callback != null) {
                try {
                    callback.onFailure(code, msg);
                } catch (RemoteException e) {
                    PLog.error("Upgrade_UpgradeService", "remote onCheckNoUpdate exception:" + e);
                }
            }
        } else {//有新升级
            task.status = UpgradeStatus.DOWNLOAD_WAITING;
            task.upgradeItem = upgradeResult;
            IUpgradeCallback callback = getCallback();
            if (callback != null) {
                try {
                    callback.onCheckResult(upgradeResult);
                } catch (RemoteException e) {
                    PLog.error("Upgrade_UpgradeService", "remote onCheckNewUpdate exception:" + e);
                }
            }
            // The automatic download starts only when the config allows it and Wi-Fi is connected.
            // It runs after status has become DOWNLOAD_WAITING, so the download guard passes.
            if (upgradeConfig.isAutoDownload() && NetworkUtils2.isWifiConnected(this)) {
                PLog.warn("Upgrade_UpgradeService", "auto download upgrade in wifi environment");
                startDownloadInternal();
            }
        }
    }

    /**
     * 存储空间不足回调
     *
     * @param upgradeItem UpgradeItem
     */
    @Override
    public void onSuccess(UpgradeItem upgradeItem) {
        // Resets the task to DOWNLOAD_WAITING so a download can be requested again, then passes
        // the item to onUpgradeFound.
        task.status = UpgradeStatus.DOWNLOAD_WAITING;
        IUpgradeCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.onUpgradeFound(upgradeItem);
            } catch (RemoteException e) {
                PLog.error("Upgrade_UpgradeService", "remote onSpaceNotEnough exception:" + e);
            }
        }
    }

    /**
     * 升级进度回调
     *
     * @param progress 进度
     */
    @Override
    public void onProgress(float progress) {
        // Progress is passed on without changing the task status.
        IUpgradeCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.onProgress(progress);
            } catch (RemoteException e) {
                PLog.error("Upgrade_UpgradeService", "remote onDownloadProgress exception:" + e);
            }
        }
    }

    /**
     * 下载完成时间回调, 等待安装
     *
     * @param upgradeItem   UpgradeItem
     * @param localFilePath 本地文件路径
     * @param silent        是否静默安装
     */
    @Override
    public void onReady(UpgradeItem upgradeItem, String localFilePath, boolean silent) {
        // The path is stored in errorMessage so that startInstallInternal and the replay in
        // registerScene can use it later. The false argument here differs from the true sent by
        // that replay.
        task.status = UpgradeStatus.INSTALL_WAITING;
        task.errorMessage = localFilePath;
        task.silent = silent;
        IUpgradeCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.onDownloaded(upgradeItem, localFilePath, false, silent);
            } catch (RemoteException e2) {
                PLog.error("Upgrade_UpgradeService", "remote onDownloadSuccess exception:" + e2);
            }
        }
    }

    /**
     * 开始下载升级包
     */
    @Override
    public void onStart() {
        // DOWNLOADING makes startDownloadInternal reject further requests until the download
        // reports back.
        task.status = UpgradeStatus.DOWNLOADING;
        IUpgradeCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.onCancel();
            } catch (RemoteException e) {
                PLog.error("Upgrade_UpgradeService", "remote onStartDownloading exception:" + e);
            }
        }
    }

    /**
     * 下载失败回调
     *
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    @Override
    public void onError(int errCode, String errMsg) {
        // Going back to DOWNLOAD_WAITING lets the download be started again.
        task.status = UpgradeStatus.DOWNLOAD_WAITING;
        IUpgradeCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.onWarning(errCode, errMsg);
            } catch (RemoteException e) {
                PLog.error("Upgrade_UpgradeService", "remote onDownloadFailure exception:" + e);
            }
        }
    }

    /**
     * 安装升级/终端安装升级失败
     */
    @Override
    public void onInstallFailed() {
        PLog.info("Upgrade_UpgradeService", "onInstallFail");
        // Going back to INSTALL_WAITING lets the install be requested again.
        task.status = UpgradeStatus.INSTALL_WAITING;
    }

    /**
     * 开始检查升级
     */
    @Override
    public void onUpgradeStart() {
        // CHECKING makes startCheckInternal reject new checks until a result or an error arrives.
        task.status = UpgradeStatus.CHECKING;
        IUpgradeCallback callback = getCallback();
        if (callback != null) {
            try {
                callback.onStart();
            } catch (RemoteException e) {
                PLog.error("Upgrade_UpgradeService", "remote onStartCheck exception:" + e);
            }
        }
    }

    /**
     * 安装成功, 清除升级任务
     */
    @Override
    public void onInstallStart() {
        PLog.info("Upgrade_UpgradeService", "onInstallSuc");
        // Clearing the task makes getUpgradeStatus report WAITING and lets the next check through.
        task = null;
    }

    /**
     * 开始安装升级包
     */
    @Override
    public void onInstallSuccess() {
        PLog.info("Upgrade_UpgradeService", "onStartInstall");
        // INSTALLING makes startInstallInternal reject further requests.
        task.status = UpgradeStatus.INSTALLING;
    }

    /**
     * 调用升级检查接口
     *
     * @param delay int 延迟时间
     */
    private void scheduleNextUpgrade(int delay) {
        // Reusing one Runnable lets removeCallbacks cancel the pending check, so at most one
        // scheduled check is queued at a time.
        if (checkRunnable == null) {
            checkRunnable = () -> startCheckInternal();
        }
        PLog.info("Upgrade_UpgradeService", "schedule next upgrade after delay(ms):" + delay);
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, delay);
    }
}
