/*
 * Prepares the QbSdk web view engine in the main process only: two loader options are passed
 * through initTbsSettings first, then initX5Environment starts with a WebViewInitCallback that
 * logs the result.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;

import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Webview插件初始化
 */
public class WebViewInitializer extends BaseInitializer {

    @Override
    protected List<InitConst.InitProcess> getProcesses() {
        // Unlike the default process list the other initializers return, this lists only the main
        // process.
        return Collections.singletonList(InitConst.InitProcess.PROCESS_MAIN);
    }

    @Override
    protected void onInitialize(Application app) {

        HashMap<String, Object> map = new HashMap<>(2);
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        QbSdk.initX5Environment(app, new WebViewInitCallback(this));
    }

    @Override
    protected String getName() {
        return "WebViewInitializer";
    }
}
