/*
 * Relays FileDownloader events for one upgrade download to the framework's DownloadListener.
 * Progress passes straight through. Completion or error first removes the file path from the
 * proxy's shared taskIds map, then notifies, then asks the downloader to unbind its service if
 * nothing else is running. Pending, warn and paused events are ignored.
 */
package com.lanvenex.cast.upgrade;

import com.lanvenex.cast.framework.core.upgrade.listener.FileDownloader.DownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadGiveUpRetryException;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.liulishuo.filedownloader.exception.PathConflictException;

class UpgradeDownloadListener extends FileDownloadLargeFileListener {

    final UpgradeDownloadProxy proxy;
    final DownloadListener callback;
    final String path;

    UpgradeDownloadListener(UpgradeDownloadProxy proxy, DownloadListener callback, String path) {
        this.proxy = proxy;
        this.callback = callback;
        this.path = path;
    }

    @Override
    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        callback.onProgress(soFarBytes, totalBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        if (proxy.taskIds != null) {
            proxy.taskIds.remove(path);
        }

        callback.onComplete();

        // Unbinding only when idle leaves other running tasks untouched.
        FileDownloader.getImpl().unBindServiceIfIdle();
    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }

    @Override
    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        if (proxy.taskIds != null) {
            proxy.taskIds.remove(path);
        }

        // A null throwable skips the error callback entirely, but the path is still removed above
        // and the service still unbound below.
        if (e != null) {
            // Specific downloader exceptions map to codes 203 to 206 with fixed messages; anything
            // else keeps 207 and its own message. For example, an HTTP 404 becomes code 203 with
            // "http ret status code=404".
            int code = 207;
            String message = e.getMessage();

            if (e instanceof FileDownloadHttpException) {
                code = 203;
                message = "http ret status code=" + ((FileDownloadHttpException) e).getCode();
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

        FileDownloader.getImpl().unBindServiceIfIdle();
    }
}
