/*
 * Application entry point that sets up process-wide state when the app starts and logs memory
 * pressure events. onCreate delegates to a private overload that stores a static context and
 * initializes helpers in a fixed order, then registers a tracker for activity lifecycle callbacks.
 * onTrimMemory logs the trim level on the calling thread and gathers a memory report on a worker
 * thread.
 */
package com.lanvenex.cast;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.lanvenex.cast.activity.TopActivityTracker;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.DeviceInfoUtils;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.business.app.EnvConfig;
import com.lanvenex.cast.initializer.InitManager;

import me.jessyan.autosize.AutoSize;

/**
 * 投屏项目Application
 */
@SuppressLint("StaticFieldLeak")
public class ProjectionApplication extends MultiDexApplication {

    /**
     * Set once in the private onCreate and read by getAppContext; it is null until the
     * application's onCreate has run.
     */
    private static Context appContext;

    /**
     * 获取全局App context
     */
    @Deprecated
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Calls the private onCreate(Application) overload, not itself, because the argument types
        // differ.
        ProjectionApplication.this.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        PLog.info("ProjectionApplication", "onLowMemory");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        PLog.info("ProjectionApplication", "onTrimMemory:" + level);

        // Collecting the memory statistics runs on a worker thread so it stays off the thread that
        // delivered the callback; the report is logged at error level.
        ThreadUtils.runOnWorkerThread(() -> PLog.error("ProjectionApplication", DeviceInfoUtils.getMemoryStat(ProjectionApplication.this)));
    }

    /**
     * The static context and AppContext are set before any other initializer runs, and the
     * activity tracker is registered last, after InitManager has initialized the app.
     */
    private void onCreate(Application application) {
        appContext = application;
        AppContext.init(application);
        AutoSize.initCompatMultiProcess(application);
        PreferenceUtils.init(application);
        EnvConfig.loadEnvFlags();
        InitManager.getInstance().initApp(application);
        registerActivityLifecycleCallbacks(TopActivityTracker.getInstance());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
