/*
 * Holds the Hippy engine settings (adapters, native module entry, package list, bundle path, debug
 * entry, storage, event helper, flags, module list config) as final fields filled once from a
 * nested builder. Each builder setter stores one value and returns the builder so calls can be
 * chained, and build() hands the builder to the private constructor, which copies every field
 * across. EngineRegistry.init keeps the built object and copies its debug and preload flags into
 * static state. EngineHost and EngineFactory later read the adapters, bundle path, packages and
 * debug entry from there.
 */
package com.lanvenex.cast.framework.hippy.engine;

import com.lanvenex.cast.framework.hippy.CustomConfig;
import com.lanvenex.cast.framework.hippy.HippyStorage;
import com.lanvenex.cast.framework.hippy.update.NativeEventHelper;
import com.lanvenex.cast.framework.hippy.module.ModuleListConfig;
import com.lanvenex.cast.framework.hippy.module.natives.CastApi;
import com.tencent.mtt.hippy.HippyPackage;
import com.tencent.mtt.hippy.adapter.HippyLogAdapter;
import com.tencent.mtt.hippy.adapter.executor.HippyExecutorSupplierAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoaderAdapter;
import com.tencent.mtt.hippy.adapter.soloader.HippySoLoaderAdapter;

import java.util.List;

/**
 * hippy引擎相关的配置项
 *
 */
public class EngineConfig {
    /**
     * Every field is assigned once in the constructor from the builder, so any value left unset in
     * the builder stays null, or false for the two booleans.
     */
    private final HippyLogAdapter logAdapter;
    private final HippyImageLoaderAdapter imageLoaderAdapter;
    private final HippyHttpAdapter httpAdapter;
    private final HippyExecutorSupplierAdapter executorSupplierAdapter;
    private final HippySoLoaderAdapter soLoaderAdapter;
    private final CastApi nativeModules;
    /**
     * Null is allowed: EngineHost only appends these packages after its own CastPackage when the
     * list is non-null.
     */
    private final List<HippyPackage> packages;
    /**
     * EngineHost uses this path only when AppFileUtils.isFile accepts it; a null or non-file path
     * falls back to the bundled asset loader.
     */
    private final String bundlePath;
    /**
     * In debug mode EngineFactory uses "index" instead when this is null or empty.
     */
    private final String debugEntry;
    private final HippyStorage storageAdapter;
    private final NativeEventHelper eventDispatcher;
    /**
     * EngineRegistry.init copies this and debug into its static flags, overwriting any earlier
     * setPreload or setDebugMode call.
     */
    private final boolean preload;
    private final boolean debug;
    private final CustomConfig customConfig;
    private final CustomConfig exceptionListener;
    /**
     * EngineRegistry.init passes this to ModuleBundleManager.initialize.
     */
    private final ModuleListConfig moduleListConfig;

    /**
     * 引擎Builder，主要是用于生成固化的配置
     */
    public final static class EngineConfigBuilder {
        /**
         * Builder fields are mutable and each setter overwrites the previous value, so the last
         * call wins; build() reads them at that moment, and later setter calls do not change an
         * EngineConfig already built.
         */
        private HippyLogAdapter logAdapter;
        private HippyImageLoaderAdapter imageLoaderAdapter;
        private HippyHttpAdapter httpAdapter;
        private HippyExecutorSupplierAdapter executorSupplierAdapter;
        private HippySoLoaderAdapter soLoaderAdapter;
        private CastApi nativeModules;
        private List<HippyPackage> packages;
        private String bundlePath;
        private String debugEntry;
        private HippyStorage storageAdapter;
        private NativeEventHelper eventDispatcher;
        private boolean preload;
        private boolean debug;
        private CustomConfig customConfig;
        private CustomConfig exceptionListener;
        private ModuleListConfig moduleListConfig;

        /**
         * A null adapter is allowed; EngineHost skips null adapters, so the Hippy global config
         * builder keeps its own default for that slot.
         */
        public EngineConfigBuilder setLogAdapter(HippyLogAdapter logAdapter) {
            this.logAdapter = logAdapter;
            return this;
        }

        /**
         * Once EngineRegistry.init copies this flag, EngineFactory uses it to choose a debug
         * engine manager instead of the normal one.
         */
        public EngineConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public EngineConfigBuilder setImageLoaderAdapter(HippyImageLoaderAdapter imageLoaderAdapter) {
            this.imageLoaderAdapter = imageLoaderAdapter;
            return this;
        }

        public EngineConfigBuilder setHttpAdapter(HippyHttpAdapter httpAdapter) {
            this.httpAdapter = httpAdapter;
            return this;
        }

        public EngineConfigBuilder setExecutorSupplierAdapter(HippyExecutorSupplierAdapter executorSupplierAdapter) {
            this.executorSupplierAdapter = executorSupplierAdapter;
            return this;
        }

        public EngineConfigBuilder setNativeModules(CastApi nativeModules) {
            this.nativeModules = nativeModules;
            return this;
        }

        public EngineConfigBuilder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public EngineConfigBuilder setCustomConfig(CustomConfig customConfig) {
            this.customConfig = customConfig;
            return this;
        }

        /**
         * Receives the engine's uncaught exceptions and messages (monitor.ExceptionHandler).
         */
        public EngineConfigBuilder setExceptionListener(CustomConfig exceptionListener) {
            this.exceptionListener = exceptionListener;
            return this;
        }

        public EngineConfigBuilder setEventDispatcher(NativeEventHelper eventDispatcher) {
            this.eventDispatcher = eventDispatcher;
            return this;
        }

        public EngineConfigBuilder setModuleListConfig(ModuleListConfig moduleListConfig) {
            this.moduleListConfig = moduleListConfig;
            return this;
        }

        /**
         * 生成配置对象
         */
        public EngineConfig build() {
            // Each call creates a new EngineConfig, so one builder can produce several configs
            // that share the same adapter and list references.
            return new EngineConfig(this);
        }
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public String getDebugEntry() {
        return debugEntry;
    }

    public HippyExecutorSupplierAdapter getExecutorSupplierAdapter() {
        return executorSupplierAdapter;
    }

    public HippyHttpAdapter getHttpAdapter() {
        return httpAdapter;
    }

    public HippyImageLoaderAdapter getImageLoaderAdapter() {
        return imageLoaderAdapter;
    }

    public CustomConfig getCustomConfig() {
        return customConfig;
    }

    public CustomConfig getExceptionListener() {
        return exceptionListener;
    }

    public HippyStorage getStorageAdapter() {
        return storageAdapter;
    }

    public NativeEventHelper getEventDispatcher() {
        return eventDispatcher;
    }

    public HippyLogAdapter getLogAdapter() {
        return logAdapter;
    }

    public ModuleListConfig getModuleListConfig() {
        return moduleListConfig;
    }

    public CastApi getNativeModules() {
        return nativeModules;
    }

    /**
     * Returns the very list reference the builder held; the constructor assigns it directly rather
     * than copying its elements.
     */
    public List<HippyPackage> getPackages() {
        return packages;
    }

    public HippySoLoaderAdapter getSoLoaderAdapter() {
        return soLoaderAdapter;
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Copies field by field, so a new setting needs a builder field, a setter and a line here, or
     * it keeps its default value.
     */
    private EngineConfig(EngineConfigBuilder builder) {
        this.logAdapter = builder.logAdapter;
        this.imageLoaderAdapter = builder.imageLoaderAdapter;
        this.httpAdapter = builder.httpAdapter;
        this.executorSupplierAdapter = builder.executorSupplierAdapter;
        this.soLoaderAdapter = builder.soLoaderAdapter;
        this.nativeModules = builder.nativeModules;
        this.packages = builder.packages;
        this.bundlePath = builder.bundlePath;
        this.debug = builder.debug;
        this.preload = builder.preload;
        this.debugEntry = builder.debugEntry;
        this.customConfig = builder.customConfig;
        this.exceptionListener = builder.exceptionListener;
        this.eventDispatcher = builder.eventDispatcher;
        this.storageAdapter = builder.storageAdapter;
        this.moduleListConfig = builder.moduleListConfig;
    }
}
