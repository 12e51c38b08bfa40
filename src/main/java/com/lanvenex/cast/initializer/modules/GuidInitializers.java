/*
 * GUID startup steps. The first runs in the default processes: it gathers the stored guid, secret,
 * device id, app key, version and channel from GuidDataManager and passes them to GuidManager with
 * a fixed auth URL. The second runs only in the main process and asks GuidManager for a guid.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.biz.guid.GuidDataManager;
import com.lanvenex.cast.base.log.Logger;
import com.lanvenex.cast.framework.core.device.DeviceUtil;
import com.lanvenex.cast.framework.core.guid.GuidConfig;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.util.Collections;
import java.util.List;

public class GuidInitializers {

    /**
     * GUID 模块初始化
     */
    public static class GuidInitializer extends BaseInitializer {

        @Override
        protected List<InitConst.InitProcess> getProcesses() {
            return InitConst.defaultProcesses;
        }

        @Override
        protected void onInitialize(Application application) {
            // The device hash is built from the same device id that is passed to GuidManager below,
            // so both refer to one device.
            GuidConfig config = new GuidConfig.Builder()
                    .setAuthUrl("http://guid-auth.example/auth/get_guid?")
                    .setRequestStrategy(GuidConfig.RequestStrategy.SELF)
                    .setGuid(GuidDataManager.getInstance().getGuid(application, true))
                    .setSecret(GuidDataManager.getInstance().getSecret())
                    .setDeviceInfo(DeviceUtil.getDeviceHash(application, GuidDataManager.getInstance().getDeviceId()))
                    .build();
            // GuidManager receives the identity fields and the config built above in one call, so
            // it holds all of them before any guid request is made.
            GuidManager.getInstance().init(application,
                    GuidDataManager.getInstance().getDeviceId(),
                    GuidDataManager.getInstance().getAppKey(),
                    GuidDataManager.getInstance().getVersion(),
                    GuidDataManager.getInstance().getChannel(),
                    config);
        }

        @Override
        protected String getName() {
            return "GuidInitializer";
        }
    }

    /**
     * Limited to the main process, so GUID requests are sent from one process only.
     */
    public static class GuidCheckInitializer extends BaseInitializer {

        @Override
        protected List<InitConst.InitProcess> getProcesses() {
            // Returns an immutable one-element list; callers cannot add other processes to it.
            return Collections.singletonList(InitConst.InitProcess.PROCESS_MAIN);
        }

        @Override
        protected void onInitialize(Application application) {
            // The callback only logs; it stores nothing, so other parts must read the guid from
            // GuidManager.
            GuidManager.getInstance().requestGuid(application,
                    (guid, secret, token, strategy, guidFrom) -> {
                        // Logs the guid and where it came from, but not the secret or token passed
                        // to the callback.
                        Logger.info("GuidInitializers", "onGuidChanged, guid:" + guid + ", guidFrom:" + guidFrom);
                    });
        }

        @Override
        protected String getName() {
            return "GuidCheckInitializer";
        }
    }
}
