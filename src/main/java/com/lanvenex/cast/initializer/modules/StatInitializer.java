/*
 * Initializes the statistics reporter with app and build info, a network-info provider and an
 * account-info provider. It then tunes the reporting options and registers itself with
 * InitManager, which tells StatUtil that app initialization has finished once the permission group
 * completes.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.NetworkUtils2;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.framework.core.stats.AccountInfoProvider;
import com.lanvenex.cast.framework.core.stats.StatUtil;
import com.lanvenex.cast.framework.core.stats.event.AppInfo;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;
import com.lanvenex.cast.initializer.InitManager;
import com.lanvenex.cast.initializer.InitializeListener;
import com.tencent.odk.OdkStatReportStrategy;

import java.util.List;

/**
 * 统计分析初始化
 */
public class StatInitializer extends BaseInitializer implements InitializeListener {
    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        return InitConst.defaultProcesses;
    }

    /**
     * Each getter reads from AccountManager when it is called, so reports carry the current login
     * state rather than a snapshot taken at startup.
     */
    private static class StatInfoProvider implements AccountInfoProvider {
        @Override
        public String getMainLogin() {
            return AccountManager.getInstance().getMainLogin();
        }

        @Override
        public String getOpenId() {
            return AccountManager.getInstance().getOpenId();
        }

        @Override
        public String getLoginType() {
            return AccountManager.getInstance().getLoginType();
        }

        @Override
        public String getVuserId() {
            // The user id is turned into a string with String.valueOf, so a null object value
            // would become "null".
            return String.valueOf(AccountManager.getInstance().getVuserId());
        }

        @Override
        public String getUserId() {
            return AccountManager.getInstance().getUserId();
        }

        @Override
        public String getVuSession() {
            return AccountManager.getInstance().getVuSession();
        }
    }

    /**
     * The getter names are scrambled: StatsManager stores getAppVersion as the Ethernet MAC,
     * getChannelId as the network type and getUserId as the Wi-Fi MAC.
     */
    private static class StatNetworkProvider implements com.lanvenex.cast.framework.core.stats.StatInfoProvider {

        @Override
        public String getAppVersion() {
            return NetworkUtils2.getEth0Mac();
        }

        @Override
        public String getChannelId() {
            return String.valueOf(NetworkEngine.getInstance().getNetworkType().getTypeValue());
        }

        @Override
        public String getUserId() {
            return NetworkUtils2.getWifiMac(AppContext.getContext());
        }
    }

    /**
     * Called either by PermissionInitListener when the permission group finishes, or at once from
     * addListener if that group has already finished.
     */
    @Override
    public void onInitializeFinished() {
        StatUtil.setAppInitFinished();
    }

    @Override
    protected void onInitialize(Application application) {
        // A four-part version name is split into a three-part version and a build number; "0" is
        // the build number when there is no fourth part.
        String version = "0";
        String fullName = PackageUtils.getAppVersionName(application);
        if (fullName != null) {
            // The dots are escaped because split takes a regex pattern.
            String[] versionNumbers = fullName.split("\\.");
            if (versionNumbers.length > 3) {
                version = versionNumbers[3];
                fullName = versionNumbers[0] + "." + versionNumbers[1] + "." + versionNumbers[2];
            }
        } else {
            fullName = "";
        }

        AppInfo appInfo = new AppInfo();
        appInfo.apkName = application.getPackageName();
        appInfo.versionBuild = version;
        appInfo.versionCode = String.valueOf(PackageUtils.getAppVersionCode(application));
        appInfo.version = fullName;
        appInfo.pr = CommInfoManager.getInstance().getPr();
        appInfo.pt = CommInfoManager.getInstance().getPt();
        appInfo.channelId = String.valueOf(CommInfoManager.getInstance().getChannel());
        appInfo.omgId = "";
        appInfo.omgBizId = "";
        appInfo.qua = CommInfoManager.getInstance().getQueryParams(application, true);
        appInfo.guid = GuidManager.getInstance().getGuid();
        appInfo.pullFrom = "";
        appInfo.licenseAccount = GuidManager.getInstance().getLicenseAccount();
        appInfo.licenseUserId = "";

        StatUtil.init(
                application,
                CommInfoManager.getInstance().getProperty("ODK_APP_KEY"),
                appInfo,
                new StatNetworkProvider(),
                new StatInfoProvider());
        // These options are set after StatUtil.init, which receives the app key, the app info and
        // both providers.
        StatUtil.setEnableConcurrentProcess(true);
        StatUtil.setMaxStoreEventCount(6000);
        StatUtil.setMaxSendRetryCount(3);
        StatUtil.setDebugEnable(false);
        StatUtil.setAutoExceptionCaught(true);
        StatUtil.setReportStrategy(application, OdkStatReportStrategy.INSTANT);
        StatUtil.setCustomUserId(application, GuidManager.getInstance().getGuid());
        StatUtil.setInstallChannel(String.valueOf(CommInfoManager.getInstance().getChannel()));
        // This call must come last, because addListener can invoke onInitializeFinished
        // immediately when initialization has already completed.
        InitManager.getInstance().addListener(this);
    }

    @Override
    protected String getName() {
        return "StatInitializer";
    }
}
