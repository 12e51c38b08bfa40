/*
 * Drives HomeActivity through Robolectric with a "hippy_module" extra and checks its loading, page
 * and error views while the engine framework starts, a module is updated from HippyUpdateServer, a
 * package fails its check or a bundle file is missing. open builds and sets up a page, and
 * waitUntil polls a condition while running the main looper. startHippy starts the framework only
 * if EngineRegistry has no config yet, so later tests reuse what the first one started. With
 * NAME_ASCENDING ordering the entry-module test runs first, and it starts the framework itself
 * after opening pages without it.
 */
package com.lanvenex.cast.framework.hippy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lanvenex.cast.activity.HomeActivity;
import com.lanvenex.cast.base.utils.pipeline.datasource.BaseDataSourceSubscriber;
import com.lanvenex.cast.base.utils.pipeline.datasource.DataSource;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.framework.hippy.module.ModuleBundleManager;
import com.lanvenex.cast.framework.hippy.module.natives.HippyNativeModuleApiProxy;
import com.lanvenex.cast.framework.hippy.update.ModuleListRequest;
import com.lanvenex.cast.framework.hippy.update.ModuleLoader;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;
import com.lanvenex.cast.initializer.InitManager;
import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.HippyRootView;

import org.apache.commons.io.IOUtils;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.HippyUpdateServer;

/**
 * The page host (HomeActivity) with the module catalogue and the module update from the update
 * server stand-in. The methods share the Hippy set-up of the first (static state of one JVM).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BaseHippyActivityTest {

    @Test
    public void entryModuleShowsLoadingThenPageAndNewerModuleIsUsedAtNextOpen() throws Exception {
        // The server is started and registered with the app key and secret from config.ini before
        // any page opens, so every module fetch in this test goes to it.
        HippyUpdateServer server = updateServer();
        Application app = RuntimeEnvironment.getApplication();
        String entry = readConfig().getProperty("ENTRY_MODULE");

        // opened before the engine framework is initialised: loading until it is
        ActivityController<HomeActivity> first = open(entry);
        BaseHippyActivity page = first.get();
        assertEquals(View.VISIBLE, page.loadingView.getVisibility());
        assertEquals(0, page.hippyContainer.getChildCount());
        // one closed while it waits is not set up when the framework is
        BaseHippyActivity closed = open(entry).pause().stop().destroy().get();
        InitManager.getInstance().initPermission(app);
        // waitUntil idles the main looper on each pass, which lets the framework's posted work
        // reach the open page.
        waitUntil(() -> page.hippyContainer.getChildCount() == 1);
        assertEquals(View.VISIBLE, closed.loadingView.getVisibility());
        assertEquals(0, closed.hippyContainer.getChildCount());
        assertEquals(View.GONE, page.loadingView.getVisibility());
        assertEquals(View.GONE, page.errorTipsView.getVisibility());
        HippyRootView root = (HippyRootView) page.hippyContainer.getChildAt(0);
        // At the first open the script is the packaged "<entry>.jsbundle" asset, read as UTF-8 by
        // asset().
        assertEquals(asset(entry + ".jsbundle"), root.getBundleScript());
        assertTrue(((HippyInstanceContext) root.getContext()).getEngineContext().getModuleManager()
                .getNativeModule("KTCastModule") instanceof HippyNativeModuleApiProxy);
        first.pause().stop().destroy();

        // a newer version on the server is fetched by the next open and used by the one after
        int version = ModuleBundleManager.getInstance().getModuleInfo(entry).getVersion();
        server.publish(entry, version + 1, "// " + entry + " page, version " + (version + 1));
        // This open only triggers the fetch: the test waits for the catalogue to record the new
        // version and then destroys the page without checking its views.
        ActivityController<HomeActivity> second = open(entry);
        waitUntil(() -> ModuleBundleManager.getInstance().getModuleInfo(entry).getVersion() == version + 1);
        second.pause().stop().destroy();

        // The third open must load the published text rather than the packaged asset, which proves
        // the stored update is used.
        BaseHippyActivity third = open(entry).get();
        waitUntil(() -> third.hippyContainer.getChildCount() == 1);
        assertEquals("// " + entry + " page, version " + (version + 1),
                ((HippyRootView) third.hippyContainer.getChildAt(0)).getBundleScript());
    }

    @Test
    public void moduleMissingFromCatalogueShowsErrorView() throws Exception {
        // Safe to call again: it returns at once when the framework's config is already set.
        startHippy();
        BaseHippyActivity page = open("no_such_module").get();
        waitUntil(() -> page.errorTipsView.getVisibility() == View.VISIBLE);
        // Only the end of the shown error text is compared, so any wording before the code pair
        // can change.
        assertTrue(page.errorTextView.getText().toString().endsWith("(10001,4)"));
        assertEquals(View.GONE, page.loadingView.getVisibility());
        assertEquals(0, page.hippyContainer.getChildCount());
    }

    @Test
    public void packageFailingMd5CheckIsNotUsed() throws Exception {
        HippyUpdateServer server = updateServer();
        startHippy();
        String entry = readConfig().getProperty("ENTRY_MODULE");
        int version = ModuleBundleManager.getInstance().getModuleInfo(entry).getVersion();
        // The package is published and then damaged, so its content no longer matches the md5 the
        // update describes.
        server.publish(entry, version + 1, "// damaged on the server");
        server.damage(entry, version + 1);

        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The request goes straight to ModuleLoader for one module; only the failure is recorded,
        // and a new result is ignored.
        ModuleLoader.getInstance().submitUpdateRequest(RuntimeEnvironment.getApplication(),
                new ModuleListRequest(Collections.singletonList(entry)),
                new BaseDataSourceSubscriber<ModuleUpdateInfo>() {
                    @Override
                    protected void handleNewResult(DataSource<ModuleUpdateInfo> dataSource) {
                    }

                    @Override
                    protected void handleFailure(DataSource<ModuleUpdateInfo> dataSource) {
                        failure.set(dataSource.getFailure());
                    }
                });
        waitUntil(() -> failure.get() != null);
        assertTrue(failure.get().toString(), failure.get().getMessage().contains("md5"));
        // After the failed check the catalogue keeps the old version, and no directory for the new
        // version remains.
        assertEquals(version, ModuleBundleManager.getInstance().getModuleInfo(entry).getVersion());
        assertFalse(new File(ModuleBundleManager.getModuleVersionDir(RuntimeEnvironment.getApplication(),
                entry, version + 1)).exists());
    }

    @Test
    public void pageWhoseBundleFileIsGoneShowsErrorUntilAReloadFindsIt() throws Exception {
        startHippy();
        String entry = readConfig().getProperty("ENTRY_MODULE");
        File bundle = new File(ModuleBundleManager.getInstance().getModuleInfo(entry).getBundlePath());
        File moved = new File(bundle.getPath() + ".moved");
        // The bundle the catalogue names is moved aside; asserting the rename makes the test fail
        // instead of passing with the file still in place.
        assertTrue(bundle.renameTo(moved));
        // the update brings no usable file: the reload shows the error and loads nothing
        BaseHippyActivity page = open(entry).get();
        waitUntil(() -> page.errorTipsView.getVisibility() == View.VISIBLE);
        assertEquals(0, page.hippyContainer.getChildCount());

        // reloadBundle works synchronously here: the child count and error view are checked at
        // once, with no waitUntil.
        assertTrue(moved.renameTo(bundle));
        BaseHippyActivity.reloadBundle(page);
        assertEquals(1, page.hippyContainer.getChildCount());
        assertEquals(View.GONE, page.errorTipsView.getVisibility());
    }

    private static HippyUpdateServer updateServer() throws Exception {
        Properties config = readConfig();
        return HippyUpdateServer.start("update.example")
                .registerApp(config.getProperty("HIPPY_APP_KEY"), config.getProperty("HIPPY_APP_SECRET"));
    }

    /**
     * Only the first caller starts the permission initialiser and waits for EngineRegistry's
     * config; every later call finds it set and does nothing.
     */
    private static void startHippy() throws Exception {
        if (EngineRegistry.getConfig() == null) {
            InitManager.getInstance().initPermission(RuntimeEnvironment.getApplication());
            waitUntil(() -> EngineRegistry.getConfig() != null);
        }
    }

    /**
     * setup() takes the page through create, start and resume; the controller is returned so
     * callers can pause, stop and destroy it later.
     */
    private static ActivityController<HomeActivity> open(String module) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("hippy_module", module)).setup();
    }

    /**
     * config.ini is read fresh from the assets on each call, for ENTRY_MODULE and the app key and
     * secret.
     */
    private static Properties readConfig() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config/config.ini")) {
            properties.load(in);
        }
        return properties;
    }

    private static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * The condition is checked before each pass, so one that already holds returns without idling;
     * otherwise each pass idles the main looper and sleeps 20 ms, failing once 20 s have passed.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
