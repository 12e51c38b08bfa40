/*
 * Upload settings built with UploadConfigBuilder and stored by PLog.init: log paths, the executor
 * that runs uploads, the uploader that sends each archive, and a base URL plus two CGI paths that
 * DailyLogUploader joins into the request URL. The getters are package-private, so code in this
 * package, such as DailyLogUploader, reads them. build() rejects a config missing paths, base URL,
 * either CGI path or uploader, and fills a missing executor with ThreadUtils.networkPool.
 */
package com.lanvenex.cast.base.log.upload;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.upload2.LogFileFilter;
import com.lanvenex.cast.base.log.upload2.LogUploadMarker;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;

import java.util.concurrent.ExecutorService;

public class UploadConfig {

    private LogPaths logPaths;
    private ExecutorService executor;
    private LogFileFilter uploader;
    private LogUploadMarker defaultUploader;

    private String baseUrl;
    private String cgiPath;
    private String cgiPathManual;

    /**
     * DailyLogUploader builds each upload URL by appending the chosen CGI path to this base and
     * then the query.
     */
    String getBaseUrl() {
        return baseUrl;
    }

    String getCgiPath() {
        return cgiPath;
    }

    String getCgiPathManual() {
        return cgiPathManual;
    }

    LogPaths getLogPaths() {
        return logPaths;
    }

    LogFileFilter getUploader() {
        return uploader;
    }

    /**
     * DailyLogUploader.upload runs each doUpload on this executor.
     */
    ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Only build() calls this, so the values copied have passed its checks.
     */
    private UploadConfig(UploadConfigBuilder builder) {
        logPaths = builder.logPaths;
        executor = builder.executor;
        uploader = builder.uploader;
        defaultUploader = builder.defaultUploader;

        baseUrl = builder.baseUrl;
        cgiPath = builder.cgiPath;
        cgiPathManual = builder.cgiPathManual;
    }

    public static final class UploadConfigBuilder {
        // 各个日志的路径，必要参数
        private LogPaths logPaths;
        // 默认是直接使用 ThreadUtils.networkPool 作为上传的线程池
        private ExecutorService executor;
        // 日志自行上传的接口，必要参数
        private LogFileFilter uploader;
        // 默认的上传器
        private LogUploadMarker defaultUploader;

        private String baseUrl;
        private String cgiPath;
        private String cgiPathManual;

        public UploadConfigBuilder setLogPaths(LogPaths val) {
            logPaths = val;
            return this;
        }

        public UploadConfigBuilder setCgiPath(String val) {
            cgiPath = val;
            return this;
        }

        public UploadConfigBuilder setCgiPathManual(String val) {
            cgiPathManual = val;
            return this;
        }

        public UploadConfigBuilder setUploader(LogFileFilter val) {
            uploader = val;
            return this;
        }

        public UploadConfigBuilder setBaseUrl(String val) {
            baseUrl = val;
            return this;
        }

        /**
         * The checks run in order, so the first missing item decides which message is thrown.
         */
        public UploadConfig build() {
            if (logPaths == null) {
                throw new IllegalArgumentException("must specify log file path by logPath");
            }
            if (TextUtils.isEmpty(baseUrl)) {
                throw new IllegalArgumentException("must specify scheme and host of upload site by uploadScheme and baseUrl");
            }
            // Both CGI paths are required although each upload uses one, picked by
            // LogConfig.useManualCgi.
            if (TextUtils.isEmpty(cgiPath) || TextUtils.isEmpty(cgiPathManual)) {
                throw new IllegalArgumentException("must specify cgi path(and for manual version) of upload site by cgiPath and cgiPathManual");
            }
            if (uploader == null) {
                throw new IllegalArgumentException("must specify log upload engine");
            }
            // The builder offers no executor setter, so this fallback supplies the pool that runs
            // uploads.
            if (executor == null) {
                executor = ThreadUtils.networkPool;
            }
            return new UploadConfig(this);
        }
    }
}
