/*
 * Bootstraps the cast transport layer once per process. The singleton constructor stores the
 * application context and, only in the main process, runs init. init wires the projection
 * library's logger, phone identity and dialog callbacks, then starts device discovery and creates
 * the status and message singletons.
 */
package com.lanvenex.cast.transport;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.transport.device.DeviceUtils;
import com.lanvenex.cast.transport.wan.DeviceManager;
import com.lanvenex.cast.transport.wan.WanDeviceId;
import com.lanvenex.common.MyLog;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.helper.ProjectionHelper;
import com.lanvenex.remotedevicehelp.sdk.enternal.RDSDKMgr;
import com.lanvenex.remotedevicehelp.sdk.ui.ActivityDialogCallBack;

public class TransportProxy {
    private static volatile TransportProxy instance;

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static TransportProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (TransportProxy.class) {
                if (instance == null) {
                    instance = new TransportProxy(context);
                }
            }
        }
        return instance;
    }

    private TransportProxy(Context context) {
        // Storing the application context keeps the singleton from holding on to an Activity.
        AppContext.init(context.getApplicationContext());

        if (DeviceUtils.isMainProcess()) {
            init();
        }
    }

    /**
     * The logger is set before init2 so library start-up logging already goes through PLog.
     * DeviceManager.init must run before startScan, because without the ScanController it creates,
     * startScan skips the LAN search. Because the method is public, calling it again repeats the
     * whole setup.
     */
    public void init() {
        ProjectionHelper.getInstance().setLogCallback(new LogAdapter(this));
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.guid = WanDeviceId.getDeviceId();
        // An empty guid is only logged; init2 still receives the PhoneInfo as it is.
        if (TextUtils.isEmpty(phoneInfo.guid)) {
            MyLog.info("TransportProxy", "can't find guid,use androidid:");
        }
        ProjectionHelper.getInstance().init2("fast_cast", AppContext.getContext(), phoneInfo);
        RDSDKMgr.getInstance().setGetActivityCallBack(ActivityDialogCallBack.INSTANCE);
        RDSDKMgr.getInstance().setConfirmDialogCallBack(ActivityDialogCallBack.INSTANCE);

        DeviceManager.getInstance().init();
        DeviceManager.getInstance().startScan();
        // These calls only force the singletons into existence so their constructors run now.
        TVStatusManager.getInstance();
        CastMessageRouter.getInstance();
    }


}
