package com.tencent.mtt.hippy;

import android.app.Application;

import com.tencent.mtt.hippy.adapter.HippyLogAdapter;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.executor.HippyExecutorSupplierAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoaderAdapter;
import com.tencent.mtt.hippy.adapter.monitor.HippyEngineMonitorAdapter;
import com.tencent.mtt.hippy.adapter.sharedpreferences.HippySharedPreferencesAdapter;
import com.tencent.mtt.hippy.adapter.soloader.HippySoLoaderAdapter;
import com.tencent.mtt.hippy.adapter.storage.HippyStorageAdapter;

/**
 * Stand-in for Hippy's global configs, not the real library: the adapters an app hands the
 * engine. The engine stand-in uses the executor, monitor and exception adapters; the others are
 * kept for the page-side modules it does not run.
 */
public class HippyGlobalConfigs {
    private final Application application;
    private final HippyLogAdapter logAdapter;
    private final HippyImageLoaderAdapter imageLoaderAdapter;
    private final HippyExecutorSupplierAdapter executorSupplierAdapter;
    private final HippySoLoaderAdapter soLoaderAdapter;
    private final HippyHttpAdapter httpAdapter;
    private final HippyStorageAdapter storageAdapter;
    private final HippySharedPreferencesAdapter sharedPreferencesAdapter;
    private final HippyEngineMonitorAdapter engineMonitorAdapter;
    private final HippyExceptionHandlerAdapter exceptionHandler;

    private HippyGlobalConfigs(Builder b) {
        application = b.application;
        logAdapter = b.logAdapter;
        imageLoaderAdapter = b.imageLoaderAdapter;
        executorSupplierAdapter = b.executorSupplierAdapter;
        soLoaderAdapter = b.soLoaderAdapter;
        httpAdapter = b.httpAdapter;
        storageAdapter = b.storageAdapter;
        sharedPreferencesAdapter = b.sharedPreferencesAdapter;
        engineMonitorAdapter = b.engineMonitorAdapter;
        exceptionHandler = b.exceptionHandler;
    }

    /**
     * Only three getters exist; Hippy's class also returns the context and each of the other
     * adapters.
     */
    public HippyExecutorSupplierAdapter getExecutorSupplierAdapter() {
        return executorSupplierAdapter;
    }

    public HippyEngineMonitorAdapter getEngineMonitorAdapter() {
        return engineMonitorAdapter;
    }

    public HippyExceptionHandlerAdapter getExceptionHandler() {
        return exceptionHandler;
    }

    public static class Builder {
        private Application application;
        private HippyLogAdapter logAdapter;
        private HippyImageLoaderAdapter imageLoaderAdapter;
        private HippyExecutorSupplierAdapter executorSupplierAdapter;
        private HippySoLoaderAdapter soLoaderAdapter;
        private HippyHttpAdapter httpAdapter;
        private HippyStorageAdapter storageAdapter;
        private HippySharedPreferencesAdapter sharedPreferencesAdapter;
        private HippyEngineMonitorAdapter engineMonitorAdapter;
        private HippyExceptionHandlerAdapter exceptionHandler;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setLogAdapter(HippyLogAdapter adapter) {
            logAdapter = adapter;
            return this;
        }

        public Builder setImageLoaderAdapter(HippyImageLoaderAdapter adapter) {
            imageLoaderAdapter = adapter;
            return this;
        }

        public Builder setExecutorSupplierAdapter(HippyExecutorSupplierAdapter adapter) {
            executorSupplierAdapter = adapter;
            return this;
        }

        public Builder setSoLoaderAdapter(HippySoLoaderAdapter adapter) {
            soLoaderAdapter = adapter;
            return this;
        }

        public Builder setHttpAdapter(HippyHttpAdapter adapter) {
            httpAdapter = adapter;
            return this;
        }

        public Builder setStorageAdapter(HippyStorageAdapter adapter) {
            storageAdapter = adapter;
            return this;
        }

        public Builder setSharedPreferencesAdapter(HippySharedPreferencesAdapter adapter) {
            sharedPreferencesAdapter = adapter;
            return this;
        }

        public Builder setEngineMonitorAdapter(HippyEngineMonitorAdapter adapter) {
            engineMonitorAdapter = adapter;
            return this;
        }

        public Builder setExceptionHandler(HippyExceptionHandlerAdapter adapter) {
            exceptionHandler = adapter;
            return this;
        }

        public HippyGlobalConfigs build() {
            // Unset adapters stay null and a missing application is accepted; Hippy's builder
            // throws without a context and puts default adapters in place of unset ones.
            return new HippyGlobalConfigs(this);
        }
    }
}
