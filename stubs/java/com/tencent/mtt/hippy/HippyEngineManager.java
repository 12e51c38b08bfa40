package com.tencent.mtt.hippy;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.monitor.HippyEngineMonitorAdapter;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyBundleLoader;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.modules.nativemodules.deviceevent.DeviceEventModule;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Stand-in for the old Hippy 1.x engine manager, not the real library. It runs no JavaScript:
 * starting reads the core bundle and registers the host's packages; loading an instance reads the
 * page's bundle into a new root view. Listeners hear the start result on the main thread.
 */
public class HippyEngineManager {
    public enum EngineState {
        UNINIT, INITING, INITED, INITERRORED, DESTROYED
    }

    private final HippyEngineHost host;
    private final boolean supportDev;
    private final List<HippyEngineEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile EngineState state = EngineState.UNINIT;
    private volatile HippyEngineContext engineContext;
    private HippyGlobalConfigs configs;

    HippyEngineManager(HippyEngineHost host, boolean supportDev) {
        this.host = host;
        this.supportDev = supportDev;
    }

    public void addEngineEventListener(HippyEngineEventListener listener) {
        listeners.add(listener);
    }

    public void removeEngineEventListener(HippyEngineEventListener listener) {
        listeners.remove(listener);
    }

    public void initEngineInBackground() {
        if (state != EngineState.UNINIT) {
            return;
        }
        state = EngineState.INITING;
        configs = host.getHippyGlobalConfigs();
        Executor executor = configs.getExecutorSupplierAdapter() != null
                ? configs.getExecutorSupplierAdapter().getBackgroundTaskExecutor() : null;
        if (executor == null) {
            new Thread(this::initEngine, "hippy-engine-init").start();
        } else {
            executor.execute(this::initEngine);
        }
    }

    private void initEngine() {
        long start = SystemClock.uptimeMillis();
        HippyEngineContext context = new HippyEngineContext(configs);
        Throwable error = null;
        try {
            HippyBundleLoader coreLoader = supportDev ? null : host.getCoreBundleLoader();
            if (coreLoader != null) {
                coreLoader.load();
            }
            List<HippyPackage> packages = host.getPackages();
            if (packages != null) {
                for (HippyPackage hippyPackage : packages) {
                    context.addPackage(hippyPackage);
                }
            }
        } catch (Throwable e) {
            error = e;
            HippyExceptionHandlerAdapter handler = configs.getExceptionHandler();
            if (handler != null) {
                handler.handleNativeException(e instanceof Exception ? (Exception) e : new Exception(e), true);
            }
        }
        HippyEngineMonitorAdapter monitor = configs.getEngineMonitorAdapter();
        if (monitor != null) {
            monitor.reportEngineLoadResult(error == null ? 0 : -1, SystemClock.uptimeMillis() - start, error);
        }
        final boolean success = error == null;
        mainHandler.post(() -> {
            if (state != EngineState.INITING) {
                return;
            }
            engineContext = success ? context : null;
            state = success ? EngineState.INITED : EngineState.INITERRORED;
            for (HippyEngineEventListener listener : listeners) {
                listener.onEngineInitialized(success);
            }
        });
    }

    public EngineState getCurrentEngineState() {
        return state;
    }

    public HippyEngineContext getCurrentEngineContext() {
        return engineContext;
    }

    public boolean getSupportDev() {
        return supportDev;
    }

    /**
     * Creates the page's root view and reads its bundle; a bundle that cannot be read goes to the
     * exception handler and leaves the page empty.
     */
    public HippyRootView loadInstance(HippyRootViewParams params) {
        if (state != EngineState.INITED) {
            throw new IllegalStateException("engine not initialized: " + state);
        }
        long start = SystemClock.uptimeMillis();
        HippyInstanceContext context = new HippyInstanceContext(params.getActivity(), params.getBundleLoader(), engineContext);
        HippyRootView rootView = new HippyRootView(context, params.getName());
        HippyBundleLoader loader = params.getBundleLoader();
        if (loader != null) {
            // The bundle is read on the calling thread before the view is returned, where Hippy
            // returns the view at once and runs the bundle on its JS thread.
            try {
                rootView.setBundleScript(loader.load());
            } catch (IOException e) {
                HippyExceptionHandlerAdapter handler = configs.getExceptionHandler();
                if (handler != null) {
                    handler.handleJsException(new HippyJsException("can not load bundle " + loader.getPath(), e));
                }
            }
        }
        HippyEngineMonitorAdapter monitor = configs.getEngineMonitorAdapter();
        if (monitor != null) {
            monitor.reportModuleLoadComplete(rootView, SystemClock.uptimeMillis() - start);
        }
        return rootView;
    }

    /**
     * Only the views are cleared; Hippy also tells the JS side to destroy the page's instance.
     */
    public void destroyInstance(HippyRootView rootView) {
        if (rootView != null) {
            rootView.removeAllViews();
        }
    }

    public void destroyEngine() {
        HippyEngineContext context = engineContext;
        engineContext = null;
        state = EngineState.DESTROYED;
        if (context != null) {
            context.getModuleManager().destroy();
        }
    }

    /**
     * No page script runs, so pausing and resuming have nothing to stop or restart.
     */
    public void onEnginePause() {
    }

    public void onEngineResume() {
    }

    /**
     * Hands Back to the page when it listens for it, else to the default handling.
     */
    public boolean onBackPress(DeviceEventModule.InvokeDefaultBackPress handler) {
        HippyEngineContext context = engineContext;
        if (context == null) {
            return false;
        }
        DeviceEventModule module = (DeviceEventModule) context.getModuleManager().getNativeModule("DeviceEventModule");
        return module.onBackPressed(handler);
    }
}
