/*
 * Base class for startup tasks that run inside the task groups. run() checks the current process,
 * runs onInitialize with the Application passed as the first task argument, and logs the time
 * taken. Each subclass declares the processes it belongs to, its log tag and its setup work.
 */
package com.lanvenex.cast.initializer;

import android.app.Application;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.cotask.CoTaskBody;

import java.util.List;

/**
 * 初始化基类
 */
public abstract class BaseInitializer implements CoTaskBody {
    @Override
    public void run(Object... args) {
        InitConst.InitProcess curProcess = InitManager.getInstance().getProcess();
        List<InitConst.InitProcess> processes = getProcesses();
        // The task is skipped when no process was detected, for example if InitManager.initApp has
        // not run yet or the process is neither main nor upgrade. It is also skipped when the
        // subclass returns null or a list without the current process.
        if (curProcess == null || processes == null || !processes.contains(curProcess)) {
            return;
        }
        try {
            // A missing first argument or a non-Application argument throws inside the try block.
            // That exception is caught and logged like any failure from onInitialize, so one
            // failing initializer does not stop its task group.
            Application application = (Application)args[0];
            long start = System.currentTimeMillis();
            onInitialize(application);
            PLog.info(getName(), "### initialize cost:" + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            e.printStackTrace();
            PLog.error(getName(), "init with exception: " + e);
        }
    }

    /**
     *  模块名称，用于打印log标识该模块
     */
    protected abstract String getName();

    /**
     *  模块需要在哪些进程执行初始化
     */
    protected abstract List<InitConst.InitProcess> getProcesses();

    /**
     * 执行模块初始化
     */
    protected abstract void onInitialize(Application application);
}
