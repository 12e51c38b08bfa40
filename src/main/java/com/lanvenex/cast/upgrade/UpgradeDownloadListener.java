package com.lanvenex.cast.upgrade;

import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.lanvenex.cast.framework.core.upgrade.listener.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadGiveUpRetryException;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.exception.PathConflictException;
import com.liulishuo.filedownloader.i_2;

/**
 * Adapts the downloader's task events to the framework's listener. Only progress, completion and
 * error are forwarded.
 */
class UpgradeDownloadListener extends i_2 {

    final UpgradeDownloadProxy proxy;
    final UpgradeDownloader.DownloadListener callback;
    final String path;

    UpgradeDownloadListener(UpgradeDownloadProxy proxy, UpgradeDownloader.DownloadListener callback, String path) {
        this.proxy = proxy;
        this.callback = callback;
        this.path = path;
    }

    @Override
    protected void a(BaseDownloadTask task, long soFarBytes, long totalBytes) {
    }

    @Override
    protected void c(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        callback.onProgress(soFarBytes, totalBytes);
    }

    /**
     * Completion path. The path is dropped from the proxy's task map before the framework is told.
     */
    @Override
    protected void b(BaseDownloadTask task) {
        if (proxy.taskIds != null) {
            proxy.taskIds.remove(path);
        }

        callback.onComplete();

        FileDownloader.getImpl().f();
    }

    @Override
    protected void d(BaseDownloadTask task) {

    }

    @Override
    protected void b(BaseDownloadTask task, long soFarBytes, long totalBytes) {

    }

    /**
     * Error path. With a null throwable, the task is still removed but no error is reported.
     */
    @Override
    protected void a(BaseDownloadTask task, Throwable e) {
        if (proxy.taskIds != null) {
            proxy.taskIds.remove(path);
        }

        if (e != null) {
            // Any exception not matched below keeps 207 and its own message. Codes 203 to 206 map
            // the known downloader exceptions.
            int code = 207;
            String message = e.getMessage();

            if (e instanceof FileDownloadHttpException) {
                code = 203;
                message = "http ret status code=" + ((FileDownloadHttpException) e).a();
            } else if (e instanceof FileDownloadGiveUpRetryException) {
                code = 204;
                message = "http response has no content-length and give up retry";
            } else if (e instanceof FileDownloadOutOfSpaceException) {
                code = 205;
                message = "download out of space";
            } else if (e instanceof PathConflictException) {
                code = 206;
                message = "download has aleady started";
            }
            this.callback.onError(code, message);
        }

        // Runs on both the completion and the error path, after the callback.
        FileDownloader.getImpl().f();
    }
}
