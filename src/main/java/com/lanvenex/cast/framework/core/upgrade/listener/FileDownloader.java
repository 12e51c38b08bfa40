/*
 * Contract for downloading a URL to a local path, reporting byte progress, completion, or an error
 * code and message.
 */
package com.lanvenex.cast.framework.core.upgrade.listener;

public interface FileDownloader {
    void download(String url, String path, DownloadListener downloadListener);

    public interface DownloadListener {
        void onComplete();

        void onError(int errorCode, String errorMsg);

        void onProgress(long downloaded, long total);
    }
}
