/*
 * Starts upgrade package downloads for the framework through the FileDownloader library. Each task
 * id is recorded in taskIds under its target file path, and UpgradeDownloadListener clears that
 * entry when the download finishes or fails.
 */
package com.lanvenex.cast.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.HashMap;

/**
 * 为升级框架提供安装包下载。
 */
public class UpgradeDownloadProxy implements com.lanvenex.cast.framework.core.upgrade.listener.FileDownloader {
    HashMap<String, Integer> taskIds;

    public UpgradeDownloadProxy(Context context) {
        // Library setup runs once per proxy, before download can create tasks through getImpl.
        FileDownloader.setup(context);
    }

    @Override
    public void download(String url, String filePath, DownloadListener callback) {
        PLog.info("UpgradeUpgradeDownloadProxy", "startDownload...");
        // An empty url or path is reported as code 201; a null callback just logs and returns,
        // since there is nothing to report to.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath) || callback == null) {
            PLog.error("UpgradeUpgradeDownloadProxy", "download fail, illegal empty param");
            if (callback != null) {
                callback.onError(201, "illegal download params");
            }
            return;
        }

        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        task.setPath(filePath);
        task.setListener(new UpgradeDownloadListener(this, callback, filePath));

        if (taskIds == null) {
            taskIds = new HashMap<String, Integer>();
        }
        // A second download to the same path overwrites the earlier id.
        taskIds.put(filePath, task.getId());

        task.start();
    }
}
