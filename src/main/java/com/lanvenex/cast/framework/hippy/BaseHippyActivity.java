/*
 * Hosts one Hippy JS module page. It resolves the module from the launching Intent, creates an
 * engine, asks ModuleLoader to refresh that module, and loads the module's bundle file into a root
 * view inside the hippy container. Setup runs in onCreate, or later in onInitFinished when
 * EngineRegistry.addInitCallback returns false. The bundle loads at startup if the module does not
 * wait for a refresh and the file exists, when onEngineInitialized reports a ready engine after a
 * deferred load, or when ModuleUpdateSubscriber calls reloadBundle; bundleLoaded stops these paths
 * from adding a second root view. Lifecycle callbacks are forwarded to the engine and sent as
 * LifecycleEvents to the JS side.
 */
package com.lanvenex.cast.framework.hippy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.base.utils.NetworkStateUtils;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.base.utils.pipeline.datasource.DataSourceSubscriber;
import com.lanvenex.cast.framework.hippy.constant.BundleErrors;
import com.lanvenex.cast.framework.hippy.constant.HippyError;
import com.lanvenex.cast.framework.hippy.constant.ModuleErrors;
import com.lanvenex.cast.framework.hippy.constant.PageErrors;
import com.lanvenex.cast.framework.hippy.constant.PluginErrors;
import com.lanvenex.cast.framework.hippy.update.ModuleListRequest;
import com.lanvenex.cast.framework.hippy.update.ModuleLoader;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;
import com.lanvenex.cast.framework.hippy.engine.EngineConfig;
import com.lanvenex.cast.framework.hippy.engine.EngineFactory;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.framework.hippy.engine.InitCallback;
import com.lanvenex.cast.framework.hippy.constant.ActivityLifeCycle;
import com.lanvenex.cast.framework.hippy.lifecycle.JsCallManager;
import com.lanvenex.cast.framework.hippy.lifecycle.LifecycleEvent;
import com.lanvenex.cast.framework.hippy.module.ModuleBundleManager;
import com.lanvenex.cast.framework.hippy.module.ModuleInfo;
import com.tencent.mtt.hippy.HippyEngineEventListener;
import com.tencent.mtt.hippy.HippyEngineManager;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.HippyRootViewParams;
import com.tencent.mtt.hippy.bridge.bundleloader.HippyFileBundleLoader;
import com.tencent.mtt.hippy.modules.nativemodules.deviceevent.DeviceEventModule;

import java.util.Collections;

/**
 * callSuperOnBackPress, required by InvokeDefaultBackPress, runs the platform back action;
 * InitCallback supplies onInitFinished and HippyEngineEventListener supplies onEngineInitialized.
 */
public class BaseHippyActivity extends FragmentActivity implements HippyEngineEventListener,
        DeviceEventModule.InvokeDefaultBackPress, InitCallback {

    /**
     * Set by initHippyEngine and cleared in onDestroy; lifecycle and back handling check it for
     * null because setup may not have run yet.
     */
    private HippyEngineManager engineManager;
    private HippyRootView rootView;
    private ModuleInfo moduleInfo;
    /**
     * Set once a root view has been added and not reset afterwards; it makes later loadJsBundle
     * calls return early and routes back presses to the engine.
     */
    private boolean bundleLoaded = false;
    /**
     * Set when loadJsBundle ran before the engine reached INITED, so onEngineInitialized knows to
     * retry the load.
     */
    private boolean waitingEngineReady = false;
    /**
     * Created on the first update request and reused for each later one from this activity.
     */
    private DataSourceSubscriber<ModuleUpdateInfo> moduleUpdateSource;

    /**
     * hippy容器
     */
    FrameLayout hippyContainer;
    /**
     * 错误提示提示View
     */
    ViewGroup errorTipsView;
    /**
     * loading View
     */
    View loadingView;
    /**
     * 错误提示文案
     */
    TextView errorTextView;
    /**
     * 错误提示子文案
     */
    TextView errorSubTextView;

    /**
     * 加载完bundle之后的回调函数
     */
    protected void onBundleLoaded() {
        // override to add processing
    }

    /**
     * Static entry point for ModuleUpdateSubscriber, which cannot reach the private loadJsBundle;
     * the subscriber calls it on the UI thread.
     */
    static void reloadBundle(BaseHippyActivity activity) {
        activity.loadJsBundle();
    }

    private void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * createEngine receives this activity, which onDestroy later removes as an engine event
     * listener; JsCallManager is a shared singleton, so each call replaces the engine it holds.
     */
    private void initHippyEngine() {
        PLog.info("Hippy_BaseHippyActivity", "initHippyEngine...");
        this.engineManager = EngineFactory.createEngine(getApplication(), this);
        JsCallManager jsCallManager = JsCallManager.getInstance();
        jsCallManager.setEngineManager(engineManager);
    }

    /**
     * On a missing intent or module name, moduleInfo keeps its previous value; a lookup result is
     * stored even when it is null or invalid, and each case shows its own error.
     */
    private void initPageInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            PLog.error("Hippy_BaseHippyActivity", "initPageInfo no intent");
            showError(PageErrors.NO_INTENT);
            return;
        }
        String moduleName = intent.getStringExtra("hippy_module");
        if (TextUtils.isEmpty(moduleName)) {
            PLog.error("Hippy_BaseHippyActivity", "initPageInfo no moduleName:" + moduleName);
            showError(PageErrors.NO_MODULE_NAME);
            return;
        }
        this.moduleInfo = ModuleBundleManager.getInstance().getModuleInfo(moduleName);
        if (moduleInfo == null || !moduleInfo.isValid()) {
            PLog.error("Hippy_BaseHippyActivity", "initPageInfo no module info: " + moduleName);
            showError(PageErrors.NO_MODULE_INFO);
        }
    }

    /**
     * Must run after setContentView, since the ids belong to activity_base_hippy; showError writes
     * to both text views without a null check.
     */
    private void bindViews() {
        hippyContainer = findViewById(R.id.hippy_container);
        errorTipsView = findViewById(R.id.hippy_error_tips);
        loadingView = findViewById(R.id.hippy_loading_view);
        errorTextView = findViewById(R.id.hippy_error_text);
        errorSubTextView = findViewById(R.id.hippy_error_sub_tips);
    }

    /**
     * 加载JS bundle
     */
    private void loadJsBundle() {
        // Runs first so the spinner is hidden on every path, including the early returns and the
        // wait for the engine.
        hideLoadingView();
        if (moduleInfo == null) {
            showError(ModuleErrors.DEFAULT);
            return;
        }
        String bundlePath = moduleInfo.getBundlePath();
        PLog.info("Hippy_BaseHippyActivity", "loadJsBundle for module: " + moduleInfo.getModuleName() + ", bundle path:" +
                bundlePath);
        // Checked after the log line, so repeated reloads are visible in logs but add no second
        // root view.
        if (bundleLoaded) {
            PLog.info("Hippy_BaseHippyActivity", "bundle has already been loaded");
            return;
        }
        // The load also waits when engineManager is null or not yet INITED; only the branch below
        // creates a root view.
        if (this.engineManager != null && (this.engineManager.getCurrentEngineState() == HippyEngineManager
                .EngineState.INITED)) {
            HippyFileBundleLoader bundleLoader = null;
            // A missing file shows the error and loads nothing, so a later reload can still load
            // the page; only dev support mode, which has its own bundle source, goes on.
            if (AppFileUtils.isFile(bundlePath)) {
                bundleLoader = new HippyFileBundleLoader(bundlePath);
                hideError();
            } else {
                PLog.error("Hippy_BaseHippyActivity", "bundle not found!");
                // Plugin modules get their own error text; if a tip is already visible, showError
                // keeps the earlier text.
                if (moduleInfo.isPlugin()) {
                    showError(PluginErrors.DEFAULT);
                } else {
                    showError(BundleErrors.DEFAULT);
                }
                if (!this.engineManager.getSupportDev()) {
                    return;
                }
            }
            HippyRootViewParams.Builder builder = new HippyRootViewParams.Builder();
            // Even when the file exists, dev support mode passes a null loader, so the local
            // bundle file is not used there.
            builder.setBundleLoader(this.engineManager.getSupportDev() ? null : bundleLoader)
                    .setActivity(this).setName(moduleInfo.getModuleName());
            // The returned root view is attached below and later passed to destroyInstance in
            // onDestroy.
            rootView = this.engineManager.loadInstance(builder.build());
            hippyContainer.addView(rootView);
            // Set before the subclass hook runs, so onBundleLoaded already sees the page as
            // loaded.
            bundleLoaded = true;
            onBundleLoaded();
            PLog.error("Hippy_BaseHippyActivity", "loadJsBundle success!");
        } else {
            PLog.error("Hippy_BaseHippyActivity", "hippy engine not ready, keep waiting...");
            // Only onEngineInitialized with a true result reads this flag to retry the load.
            waitingEngineReady = true;
        }
    }

    /**
     * Asks for an update of just this module; the subscriber reloads the bundle once the source
     * finishes, after success or failure alike, so a page waiting for a refresh still loads.
     */
    private void scheduleModuleUpdate() {
        if (moduleInfo == null) {
            showError(ModuleErrors.DEFAULT);
            return;
        }
        String moduleName = moduleInfo.getModuleName();
        PLog.info("Hippy_BaseHippyActivity", "schedule update for module:" + moduleName);
        if (moduleUpdateSource == null) {
            moduleUpdateSource = new ModuleUpdateSubscriber(this);
        }
        ModuleLoader.getInstance().submitUpdateRequest(this, new ModuleListRequest(Collections.singletonList(moduleName)),
                moduleUpdateSource);
    }

    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始知载模块包进行加载
     */
    private void startLoading() {
        // Every path that leaves moduleInfo null already showed an error in initPageInfo, so this
        // returns without showing another.
        if (moduleInfo == null) {
            PLog.error("Hippy_BaseHippyActivity", "module info is empty, can not resolve bundle path");
            return;
        }
        // Sent before the load decision, so the subscriber's later reload covers the waiting case;
        // if the bundle is already loaded by then, that reload just returns.
        scheduleModuleUpdate();
        boolean loadImmediately = !moduleInfo.isWaitRefresh();
        if (!loadImmediately) {
            PLog.info("Hippy_BaseHippyActivity", "wait for bundle refresh...");
        } else if (!AppFileUtils.isFile(moduleInfo.getBundlePath())) {
            PLog.info("Hippy_BaseHippyActivity", "load immediately but can not find bundle file at:" + moduleInfo
                    .getBundlePath());
            loadImmediately = false;
        }
        if (!loadImmediately) {
            showLoadingView();
        } else {
            loadJsBundle();
        }
    }

    /**
     * Can be called from any thread; off the main thread it reposts itself. While a tip is already
     * visible, a later call only logs and hides the spinner, so the first error's text stays.
     */
    protected void showError(HippyError error) {
        if (!PackageUtils.isMainThread()) {
            PLog.info("Hippy_BaseHippyActivity", "switch to main thread");
            runOnUiThread(() -> this.showError(error));
            return;
        }
        PLog.error("Hippy_BaseHippyActivity", "show error:" + error.getErrorMessage(this));
        hideLoadingView();
        if (errorTipsView != null && errorTipsView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (errorTipsView != null) {
            errorTipsView.setVisibility(View.VISIBLE);
        }
        errorTextView.setText(error.getErrorMessage(this));
        // The sub-text reflects connectivity at the moment the error is shown, not when the
        // failure happened.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            errorSubTextView.setText(R.string.hippy_error_sub_tips);
        } else {
            errorSubTextView.setText(R.string.error_network_disconnected_extra_comm);
        }
    }

    @Override
    public void callSuperOnBackPress() {
        PLog.info("Hippy_BaseHippyActivity", "callSuperOnBackPress");
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        PLog.info("Hippy_BaseHippyActivity", "finish : " + this);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Before a bundle is loaded, for example on an error page, back goes straight to the
        // platform; after that the engine receives the press.
        if (engineManager != null && bundleLoaded) {
            engineManager.onBackPress(this);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PLog.info("Hippy_BaseHippyActivity", "onCreate : " + this);
        setContentView(R.layout.activity_base_hippy);
        bindViews();
        // A false result defers setup to onInitFinished; views are bound before this check so the
        // loading view can be shown while waiting.
        if (!EngineRegistry.addInitCallback(this)) {
            PLog.error("Hippy_BaseHippyActivity", "waiting for hippy initialize");
            showLoadingView();
            return;
        }
        // Order matters: moduleInfo must be set before startLoading, and the engine must exist
        // before loadJsBundle checks its state.
        initPageInfo();
        initHippyEngine();
        startLoading();
    }

    @Override
    protected void onDestroy() {
        PLog.info("Hippy_BaseHippyActivity", "onDestroy : " + this);
        // Null when setup never ran, for example if the page closed while it waited for
        // onInitFinished.
        if (engineManager != null) {
            // Send lifecycle change event to module js code.
            new LifecycleEvent(ActivityLifeCycle.ONDESTROY).send();
            // rootView is still null here if no bundle was loaded, since only loadJsBundle assigns
            // it.
            engineManager.destroyInstance(rootView);
            engineManager.removeEngineEventListener(this);
            engineManager.destroyEngine();
            // Cleared so lifecycle callbacks that arrive after this skip the engine.
            engineManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEngineInitialized(boolean result) {
        PLog.info("Hippy_BaseHippyActivity", "onEngineInitialized result : " + result);
        // A failed init only reaches the custom config hook; no error view is shown from here.
        if (!result) {
            EngineConfig config = EngineRegistry.getConfig();
            if (config != null && config.getCustomConfig() != null) {
                config.getCustomConfig().onEngineInitFailed("engine initialize fail");
            }
        } else if (waitingEngineReady) {
            PLog.info("Hippy_BaseHippyActivity", "engine is ready now, start to load js bundle");
            loadJsBundle();
        }
    }

    @Override
    public void onInitFinished() {
        PLog.error("Hippy_BaseHippyActivity", "hippy init finished, start to load");
        // Runs the same setup sequence as onCreate, but on the UI thread, unless the page was
        // closed while it waited.
        runOnUiThread(() -> {
            if (isDestroyed()) {
                return;
            }
            // Clears the spinner that onCreate showed while waiting; startLoading may show it
            // again.
            hideLoadingView();
            initPageInfo();
            initHippyEngine();
            startLoading();
        });
    }

    @Override
    protected void onPause() {
        PLog.info("Hippy_BaseHippyActivity", "onPause : " + this);
        super.onPause();
        if (engineManager != null) {
            engineManager.onEnginePause();
            // Send lifecycle change event to module js code.
            new LifecycleEvent(ActivityLifeCycle.ONPAUSE).send();
        }
    }

    @Override
    protected void onResume() {
        PLog.info("Hippy_BaseHippyActivity", "onResume");
        super.onResume();
        if (engineManager != null) {
            engineManager.onEngineResume();
            // Send lifecycle change event to module js code.
            new LifecycleEvent(ActivityLifeCycle.ONRESUME).send();
        }
    }

    @Override
    protected void onStart()
    {
        PLog.info("Hippy_BaseHippyActivity", "onStart");
        super.onStart();
        // onStart and onStop only send events to the JS side; the engine itself is paused and
        // resumed in onPause and onResume.
        if (engineManager != null) {
            new LifecycleEvent(ActivityLifeCycle.ONSTART).send();
        }
    }

    @Override
    protected void onStop()
    {
        PLog.info("Hippy_BaseHippyActivity", "onStop : " + this);
        super.onStop();
        if (engineManager != null) {
            new LifecycleEvent(ActivityLifeCycle.ONSTOP).send();
        }
    }

    /**
     * Follows the same thread rule as showError; it only hides the tip and leaves the old text in
     * place.
     */
    protected void hideError() {
        if (!PackageUtils.isMainThread()) {
            PLog.info("Hippy_BaseHippyActivity", "switch to main thread");
            runOnUiThread(this::hideError);
            return;
        }
        PLog.info("Hippy_BaseHippyActivity", "hide error view");
        if (errorTipsView != null) {
            errorTipsView.setVisibility(View.GONE);
        }
    }
}
