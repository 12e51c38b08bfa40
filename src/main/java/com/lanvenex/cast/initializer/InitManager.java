/*
 * Process-wide singleton that drives startup. initApp detects which process is running and starts
 * the "AppInitial" task group. initPermission starts the "NeedPermissionInitial" group, and when
 * that group finishes, PermissionInitListener sets the initialized flag, notifies listeners and
 * runs the post-initializer. Both groups come from InitialTaskRegistry and are skipped when the
 * registry has no group under that name.
 */
package com.lanvenex.cast.initializer;

import android.app.Application;
import android.content.Context;

import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.schedule.graph.InitialTaskGroup;
import com.lanvenex.cast.initializer.modules.PostInitializer;
import com.lanvenex.cast.startup.InitialTaskRegistry;
import com.lanvenex.cast.transport.TransportProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化管理器，负责APP启动流程中的初始化操作
 */
public class InitManager {
    private volatile static InitManager instance;
    private InitConst.InitProcess process;
    List<InitializeListener> listeners = new ArrayList<>();
    boolean initialized;
    /**
     * PostInitializer is not part of either task group; PermissionInitListener runs it by hand
     * once the permission group finishes, and it then acts only in the main process.
     */
    BaseInitializer postInitializer = new PostInitializer();

    private InitManager() {
    }

    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    /**
     * If the process is neither main nor upgrade, process stays null, and every BaseInitializer
     * will then return without doing any work.
     */
    private void detectProcess(Context context) {
        if (PackageUtils.isMainProcess(context)) {
            process = InitConst.InitProcess.PROCESS_MAIN;
        } else if (PackageUtils.isUpgradeProcess(context)) {
            process = InitConst.InitProcess.PROCESS_UPGRADE;
        }
    }

    public InitConst.InitProcess getProcess() {
        return process;
    }

    /**
     * 执行APP中需要权限的初始化操作
     */
    public void initPermission(Application application) {
        AppContext.setEnabled(false);
        NetworkEngine.getInstance().init(application);
        TransportProxy.getInstance(application);
        long start = System.currentTimeMillis();
        // The network engine and transport proxy above are set up synchronously before the group
        // starts. The start time is taken after them, so the logged cost covers only the task
        // group.
        InitialTaskGroup dag = InitialTaskRegistry.getGroup("NeedPermissionInitial");
        if (dag != null) {
            dag.start(new PermissionInitListener(this, dag, application, start), application);
        }
    }

    /**
     * 初始化整个应用运行过程中必需的模块
     */
    public void initApp(Application application) {
        // Detection must come before the group starts, because each BaseInitializer reads the
        // process to decide whether to run.
        detectProcess(application);
        long start = System.currentTimeMillis();
        InitialTaskGroup dag = InitialTaskRegistry.getGroup("AppInitial");
        if (dag != null) {
            dag.start(new AppInitListener(this, dag, start), application);
        }
        // The upgrade process has no splash: it is started by the bound UpgradeService after
        // consent, and needs the permission group (network, account, upgrade proxies) at once.
        if (process == InitConst.InitProcess.PROCESS_UPGRADE) {
            initPermission(application);
        }
    }

    public synchronized void addListener(InitializeListener listener) {
        if (listener == null) {
            return;
        }

        // The check and the add happen under the same lock that PermissionInitListener takes to
        // set the flag. A listener added after completion is therefore called at once on the
        // caller's thread rather than being queued and never called.
        if (initialized) {
            listener.onInitializeFinished();
        } else  {
            listeners.add(listener);
        }
    }
}
