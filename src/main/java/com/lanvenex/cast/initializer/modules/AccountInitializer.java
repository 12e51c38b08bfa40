/*
 * Sets up the account layer. In every default process it registers an event listener and
 * initializes AccountManager. In the main process only, it also initializes the two social APIs
 * with app ids from CommInfoManager and passes an AuthConfig to AccountManager.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;
import android.content.Context;

import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.accountmanager.AuthConfig;
import com.lanvenex.cast.framework.core.social.QqOpenApi;
import com.lanvenex.cast.framework.core.social.WxOpenApi;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.util.List;

public class AccountInitializer extends BaseInitializer {

    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        return InitConst.defaultProcesses;
    }

    @Override
    protected void onInitialize(Application application) {
        // The listener is registered before init is called on AccountManager.
        AccountManager.getInstance().addAccountListener(new AccountEventListener(this));
        AccountManager.getInstance().init(application);
        // This checks the process again through PackageUtils instead of InitManager's detected
        // process, so the upgrade process gets only the listener and the base init.
        if (PackageUtils.isMainProcess(application)) {
            initAccount(application);
        }
    }

    private void initAccount(Context context) {
        QqOpenApi.getInstance().init(context, CommInfoManager.getInstance().getProperty("OPEN_APP_ID"));
        WxOpenApi.getInstance().init(context, CommInfoManager.getInstance().getProperty("WX_APP_ID"));

        // Each builder setter is given exactly the value shown, whatever its name suggests: two
        // fixed request paths, common query parameters, the license tag and the app version name.
        AuthConfig.AuthConfigBuilder builder = new AuthConfig.AuthConfigBuilder();
        builder.setClientId("https://auth.streamhost.example/i-tvbin/login/loginreport?");
        builder.setClientSecret("/i-tvbin/login/authrefresh?");
        builder.setAccessToken("https://api.mediahub.example/i-tvbin/tv/common-cgi/account/repeal_cancel?");
        builder.setRefreshToken(CommInfoManager.getInstance().getQueryParams(context, true));
        builder.setAppId(CommInfoManager.getInstance().getLicenseTag());
        builder.setOpenId(PackageUtils.getAppVersionName(context));
        AuthConfig config = builder.build();
        AccountManager.getInstance().initWithConfig(context, config);
    }

    @Override
    protected String getName() {
        return "AccountInitializer";
    }
}
