/*
 * Starts crash reporting during app initialization: onInitialize collects the crash host from
 * CommInfoManager, the current guid and the account open id, and passes them with a
 * ThirdPartyInitListener to CrashInitializer.init, for the shared default process list.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.crash.CrashInitializer;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.util.List;

/**
 * 第三方库的初始化
 */
public class ThridPartyInitializer extends BaseInitializer {
    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        return InitConst.defaultProcesses;
    }

    @Override
    public void onInitialize(Application app) {
        // The guid and open id are read once at this point, so values that change afterwards are
        // not passed on by this call.
        CrashInitializer.init(app, CommInfoManager.getInstance().getCrashHost(), GuidManager.getInstance().getGuid(), AccountManager.getInstance().getOpenId(),
                new ThirdPartyInitListener(this));
    }

    @Override
    protected String getName() {
        return "ThridPartyInitializer";
    }
}
