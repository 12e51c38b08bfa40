/*
 * Sets up file logging and log upload through PLog for the current process, then routes the
 * task-scheduler logger and the Logger utility into PLog. In the main process it also asks
 * LogUploadManager to upload pending logs.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.LoggerConfig;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.log.upload.LogPaths;
import com.lanvenex.cast.base.log.upload.UploadConfig;
import com.lanvenex.cast.base.utils.LogListener;
import com.lanvenex.cast.base.utils.Logger;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.cotask.CoTaskLogSink;
import com.lanvenex.cast.cotask.CoTaskLogger;
import com.lanvenex.cast.framework.core.storage.StoragePaths;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;
import com.lanvenex.cast.logupload.LogUploadManager;
import com.lanvenex.cast.logupload.OkHttpLogUploader;
import com.tencent.mars.xlog.Xlog;

import java.util.List;

public class LogInitializer extends BaseInitializer {

    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        return InitConst.defaultProcesses;
    }

    /**
     * A single adapter serves both logging interfaces and forwards each level to the PLog method
     * of the same name.
     */
    private static class LogBridge implements CoTaskLogSink, LogListener {

        @Override
        public void debug(String tag, String msg) {
            PLog.debug(tag, msg);
        }

        @Override
        public void info(String tag, String msg) {
            PLog.info(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            PLog.error(tag, msg);
        }
    }

    @Override
    public void onInitialize(Application application) {
        if (application == null) {
            return;
        }

        // When the process name cannot be read, the package name is used instead, so the process
        // is treated as the main one and logs to the main process's directories.
        String processName = PackageUtils.getCurrentProcessName(application);
        if (TextUtils.isEmpty(processName)) {
            processName = application.getPackageName();
        }
        // The main process is the one whose name equals the package name; any other process, such
        // as one named "pkg:upgrade", counts as secondary.
        boolean isMainProcess = TextUtils.equals(processName, application.getPackageName());

        LoggerConfig.LoggerConfigBuilder configBuilder = new LoggerConfig.LoggerConfigBuilder();
        configBuilder.setFileDirPath(StoragePaths.getNamedDailyLogDir(application, processName));
        configBuilder.setCachePath(StoragePaths.getXlogDir(application, processName));
        configBuilder.setLogger(new Xlog());
        // The main process gets 1024*1024 + 256*1024 = 1,310,720 as its maximum log file size, and
        // every other process gets 100*1024 = 102,400.
        configBuilder.setLogFileMaxSize(isMainProcess ? 1024 * 1024 + 256 * 1024 : 100 * 1024);
        configBuilder.setDebug(false);

        LoggerConfig logConfig = configBuilder.build();
        LogPaths logPaths = new LogPaths(
                StoragePaths.getDailyLogNewDir(application),
                StoragePaths.getCrashLogDir(application),
                StoragePaths.getScreenCapDir(application),
                StoragePaths.getDailyLogDir(application));

        UploadConfig.UploadConfigBuilder builder = new UploadConfig.UploadConfigBuilder();
        builder.setLogPaths(logPaths);
        builder.setUploader(new OkHttpLogUploader());
        builder.setBaseUrl("https://logs.mediahub.example");
        builder.setCgiPath("/client_log/client_log_upload_auto?");
        builder.setCgiPathManual("/client_log/client_log_upload?");
        // The bridges are installed only after PLog.init, so messages from CoTaskLogger and Logger
        // reach an initialized PLog.
        PLog.init(application, logConfig, builder.build());
        LogBridge bridge = new LogBridge();
        CoTaskLogger.setLogger(bridge);
        Logger.setListener(bridge);

        // The upload trigger uses PackageUtils.isMainProcess rather than the isMainProcess flag
        // computed above.
        if (PackageUtils.isMainProcess(application)) {
            LogUploadManager.uploadIfNeeded(application, 5000);
        }
    }

    @Override
    protected String getName() {
        return "LogInitializer";
    }
}
