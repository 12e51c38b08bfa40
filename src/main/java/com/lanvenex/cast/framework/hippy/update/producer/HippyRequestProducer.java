/*
 * Builds a JSON update query for the modules named in a ModuleListRequest, with each module's
 * locally installed version. It passes the endpoint, the JSON body and a signature to the
 * NativeEventHelper's buildPath, and treats the returned string as the JSON reply. When the reply
 * has iResult 0, each entry is parsed and checked against sdk and app version bounds, and rejected
 * entries only raise producer events. Every remaining entry goes to the helper's onUpdate with a
 * temporary directory and a BundleUpdateListener; all the listeners share one pending counter.
 * Request errors, non-zero results and JSON errors all go through fail, which notifies both the
 * consumer and the producer listener.
 */
package com.lanvenex.cast.framework.hippy.update.producer;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.base.utils.pipeline.Request;
import com.lanvenex.cast.base.utils.pipeline.producers.BaseProducer;
import com.lanvenex.cast.base.utils.pipeline.producers.Consumer;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerContext;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerListener;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.lanvenex.cast.framework.hippy.module.ModuleBundleManager;
import com.lanvenex.cast.framework.hippy.module.ModuleInfo;
import com.lanvenex.cast.framework.hippy.update.ModuleListRequest;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;
import com.lanvenex.cast.framework.hippy.update.NativeEventHelper;
import com.lanvenex.cast.framework.hippy.update.sign.RequestSigner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HippyRequestProducer extends BaseProducer<ModuleUpdateInfo> {
    /**
     * May be null when the constructor is given null; produceResults then fails with
     * IllegalStateException instead of calling into it.
     */
    private NativeEventHelper updateProxy;

    public HippyRequestProducer(NativeEventHelper bundleProvider) {
        super(null);
        updateProxy = bundleProvider;
    }

    @Override
    protected boolean produceResults(Consumer<ModuleUpdateInfo> valueConsumer, ProducerContext valueContext) {
        Request request = valueContext.getRequest();
        // A null request also lands here, because instanceof is false for null.
        if (!(request instanceof ModuleListRequest)) {
            fail(valueConsumer, valueContext, new IllegalArgumentException("wrong type sended to hippy pipeline"));
            return false;
        }

        if (updateProxy == null) {
            fail(valueConsumer, valueContext, new IllegalStateException("HippyRequestProducer must have an update proxy"));
            return false;
        }

        return requestUpdate(valueConsumer, valueContext, (ModuleListRequest) request);
    }

    /**
     * Reports the throwable to the consumer and to the producer listener, skipping whichever is
     * null. It returns nothing, so each caller returns false itself.
     */
    void fail(Consumer<ModuleUpdateInfo> consumer,
                      ProducerContext context, Throwable throwable) {
        Request request = context.getRequest();
        ProducerListener requestListener = context.getProducerListener();

        if (consumer != null) {
            consumer.onFailure(throwable);
        }

        if (requestListener != null) {
            requestListener.onProducerFailure(request, getName(), throwable, null);
        }
    }

    private boolean requestUpdate(Consumer<ModuleUpdateInfo> consumer,
                                  ProducerContext context, ModuleListRequest request) {
        try {
            // getContext is cast to an Android Context; any other type throws ClassCastException,
            // which the catch below turns into a failure.
            Context applicationContext = (Context) context.getContext();

            JSONObject stAppInfo = new JSONObject();
            // Platform 0 and sdk version "1.0" are fixed; canUseUpdate checks the same "1.0"
            // against each entry's sdk bounds.
            stAppInfo.put("iPlatform", 0);
            stAppInfo.put("sSdkVer", "1.0");
            stAppInfo.put("sAppKey", EngineRegistry.getAppName());
            stAppInfo.put("sAppVer", PackageUtils.getAppVersionName(applicationContext));
            stAppInfo.put("sChannel", updateProxy.getModuleName());
            stAppInfo.put("sGuid", updateProxy.getVersionName());

            // One entry per requested module, in request order; an empty list still sends a
            // request with an empty array.
            JSONArray moduleInfos = buildModuleInfos(request.getBundleList());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("stAppInfo", stAppInfo);
            jsonObject.put("vstModuleInfos", moduleInfos);

            // The signature is keyed on the app version; sign returns null for a blank version,
            // and that null is passed to buildPath as it is.
            String signature = RequestSigner.sign(EngineRegistry.getAppName(), EngineRegistry.getAppVersion());
            // isPreload picks the test endpoint over the production one.
            String url = EngineRegistry.isPreload() ? "https://update-test.example/update" : "https://update.example/update";
            return handleUpdateResult(applicationContext, consumer, context, updateProxy.buildPath(url, jsonObject.toString(), signature));
        } catch (Throwable e) {
            fail(consumer, context, e);
            return false;
        }
    }

    /**
     * Returns true once the reply is accepted and every usable download has been handed to the
     * helper; each download's outcome is reported through its BundleUpdateListener.
     */
    private boolean handleUpdateResult(Context context, Consumer<ModuleUpdateInfo> result,
                                       ProducerContext valueContext, String jsonStr) {
        PLog.info(getName(), "onHippyUpdateResult :" + jsonStr);

        ProducerListener requestListener = valueContext.getProducerListener();
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                fail(result, valueContext, new UnknownError("update result returns empty"));
                return false;
            }

            JSONObject dataJson = new JSONObject(jsonStr);
            //0表示请求成功
            int nRet = dataJson.getInt("iResult");
            // A missing or non-numeric iResult makes getInt throw JSONException, which the catch
            // at the end handles.
            if (nRet == 0) {
                // With iResult 0, vstModules is required; if it is absent, getJSONArray throws and
                // the whole reply fails.
                JSONArray jsonModuleInfoList = dataJson.getJSONArray("vstModules");
                List<ModuleUpdateInfo> usableUpdates = new ArrayList<>();
                for (int i = 0; i < jsonModuleInfoList.length(); i++) {
                    JSONObject module = jsonModuleInfoList.getJSONObject(i);

                    ModuleUpdateInfo updateInfo = ModuleUpdateInfo.parse(module);
                    // An entry that parse rejects is skipped with an event and does not fail the
                    // other entries.
                    if (updateInfo == null) {
                        if (requestListener != null) {
                            requestListener.onProducerEvent(valueContext.getRequest(), getName(), "Update Info Invalid");
                        }
                        continue;
                    }

                    if (!canUseUpdate(context, updateInfo, valueContext.getRequest(), requestListener)) {
                        continue;
                    }
                    usableUpdates.add(updateInfo);
                }
                // With a null consumer nothing usable skips this block. The loop then runs zero
                // times and true is returned with nobody notified.
                if (usableUpdates.isEmpty() && result != null) {
                    //返回无可更新模块，认为Update成功
                    result.onNewResult(null, true);
                    // The null result is followed by full progress, so the request reads as
                    // complete with nothing to download.
                    result.onProgressUpdate(1.0F);
                    return true;
                }

                //模块下载; the download that completes last finishes the result
                AtomicInteger pending = new AtomicInteger(usableUpdates.size());
                // All listeners get this one counter and the same total; for example, three usable
                // entries start the counter at 3.
                for (ModuleUpdateInfo updateInfo : usableUpdates) {
                    String moduleName = updateInfo.getModuleName();
                    // Each bundle goes to a temporary directory that ModuleBundleManager derives
                    // from the module name and the entry's latest version.
                    updateProxy.onUpdate(context, updateInfo,
                            ModuleBundleManager.getTmpDirPath(context, moduleName, updateInfo.getLatestVersion()),
                            new BundleUpdateListener(this, result, updateInfo, pending, usableUpdates.size(),
                                    requestListener, valueContext, moduleName)
                    );
                }

                return true;
            } else {
                // Any non-zero iResult fails the request.
                fail(result, valueContext, new UnknownError("update result returns empty"));
                return false;
            }
        } catch (JSONException e) {
            // A malformed reply, a missing key or a non-object entry fails the whole reply;
            // because this can only happen before downloads start, entries already accepted are
            // dropped without being downloaded.
            fail(result, valueContext, e);
            return false;
        }
    }

    private JSONArray buildModuleInfos(List<String> moduleList) throws JSONException {
        JSONArray moduleInfos = new JSONArray();

        for (int i = 0, size = moduleList.size(); i < size; i++) {
            String module = moduleList.get(i);
            JSONObject moduleInfo = buildModuleInfo(module);
            moduleInfos.put(moduleInfo);
        }

        return moduleInfos;
    }

    private JSONObject buildModuleInfo(String moduleName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eType", 0);
        jsonObject.put("sModuleName", moduleName);
        // A module with no local record is reported at VERSION_DEFAULT (0).
        ModuleInfo moduleInfo = ModuleBundleManager.getInstance().getModuleInfo(moduleName);
        if (moduleInfo != null) {
            jsonObject.put("iVersionCode", moduleInfo.getVersion());
        } else {
            jsonObject.put("iVersionCode", ModuleInfo.VERSION_DEFAULT);
        }

        return jsonObject;
    }

    /**
     * Each of the four bounds is optional, and an empty value skips it. The first two bound the
     * fixed sdk version "1.0"; the last two bound the installed app version name. The first bound
     * that fails emits an event and rejects the entry.
     */
    private boolean canUseUpdate(Context context, ModuleUpdateInfo updateInfo,
                                 Request valueRequest, ProducerListener requestListener) {
        String sdkVersion = "1.0";
        // Example: with a max sdk of "0.9", comparing "1.0" with "0.9" gives a positive result, so
        // the entry is rejected.
        if (!TextUtils.isEmpty(updateInfo.getMaxSdkVersion()) &&
                PackageUtils.compareVersion(sdkVersion, updateInfo.getMaxSdkVersion()) > 0) {
            String errMsg = "Update Cannot Use: current sdk version " + sdkVersion + " larger than " + updateInfo.getMaxSdkVersion();
            if (requestListener != null) {
                requestListener.onProducerEvent(valueRequest, getName(), errMsg);
            }
            return false;
        }

        if (!TextUtils.isEmpty(updateInfo.getMinSdkVersion()) &&
                PackageUtils.compareVersion(sdkVersion, updateInfo.getMinSdkVersion()) < 0) {
            String errMsg = "Update Cannot Use: current sdk version " + sdkVersion + " less than " + updateInfo.getMinSdkVersion();
            if (requestListener != null) {
                requestListener.onProducerEvent(valueRequest, getName(), errMsg);
            }
            return false;
        }

        // The installed version name is read once and used for both app bounds.
        String appVersion = PackageUtils.getAppVersionName(context);
        if (!TextUtils.isEmpty(updateInfo.getMinAppVersion()) &&
                PackageUtils.compareVersion(appVersion, updateInfo.getMinAppVersion()) < 0) {
            String errMsg = "Update Cannot Use: current app version " + appVersion + " less than " + updateInfo.getMinAppVersion();
            if (requestListener != null) {
                requestListener.onProducerEvent(valueRequest, getName(), errMsg);
            }
            return false;
        }

        if (!TextUtils.isEmpty(updateInfo.getMaxAppVersion()) &&
                PackageUtils.compareVersion(appVersion, updateInfo.getMaxAppVersion()) > 0) {
            String errMsg = "Update Cannot Use: current app version " + appVersion + " larger than " + updateInfo.getMaxAppVersion();
            if (requestListener != null) {
                requestListener.onProducerEvent(valueRequest, getName(), errMsg);
            }
            return false;
        }

        return true;
    }

    @Override
    protected String getName() {
        // Used as the log tag and as the producer name in listener events and failures.
        return "Hippy_HippyRequestProducer";
    }

    public interface UpdateCallback {
        void onSuccess(String result);

        void onError(Throwable e);
    }
}
