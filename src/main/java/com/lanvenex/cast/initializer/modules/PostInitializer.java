/*
 * Starts history recording and the Bluetooth name check after the permission group has finished.
 * It runs in the main process only.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.business.connect.BluetoothHelper;
import com.lanvenex.cast.business.record.HistoryManager;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.util.Collections;
import java.util.List;

/**
 * 在权限初始化完成之后执行的初始化项
 */
public class PostInitializer extends BaseInitializer {

    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        // Because BaseInitializer.run checks this list, the upgrade process skips these steps even
        // though PermissionInitListener also runs the post-initializer there.
        return Collections.singletonList(InitConst.InitProcess.PROCESS_MAIN);
    }

    @Override
    protected void onInitialize(Application application) {
        HistoryManager.getInstance().start();
        BluetoothHelper.getInstance().checkName();
    }

    @Override
    protected String getName() {
        return "PostInitializer";
    }
}
