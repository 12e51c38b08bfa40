/*
 * Uses reflection, in both the main and the upgrade process, so that the framework's warning about
 * hidden API access is not shown.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PrepareInitializer extends BaseInitializer {

    /**
     * 消除反射hidden api时的警告
     */
    private void disableHiddenApiWarning() {
        // This block only looks up a constructor and makes it accessible; nothing is created.
        try {
            Class packageParser = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = packageParser.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each reflective step has its own try block, so a failure in the first block does not
        // skip this one.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver; the returned
            // instance is the object whose field is then set to true.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        return InitConst.defaultProcesses;
    }

    @Override
    protected void onInitialize(Application application) {
        disableHiddenApiWarning();
    }

    @Override
    protected String getName() {
        return "PrepareInitializer";
    }
}
