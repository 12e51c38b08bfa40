/*
 * Keeps the process-wide guid and secret, drawing on stored copies, system properties and
 * configured defaults. init builds a storage chain: the preference cache first, then either a guid
 * cache file (self strategy) or a read-only view of the upgrade service. It loads the first record
 * that parses and writes it back to every layer. getGuid and getSecret cache their answer and fall
 * back through the current record, system properties and the config. requestGuid asks GuidUpdater
 * whether a network request is needed and runs it on a worker thread. applyGuidInfo replaces the
 * record, rewrites all layers and notifies listeners, and init must run before anything that
 * touches the layers.
 */
package com.lanvenex.cast.framework.core.guid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.framework.core.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * <p>获取Guid的核心类</p>
 * <p>实现多层级的Guid缓存获取，请求，通知功能</p>
 */
public class GuidManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile GuidManager instance;

    /**
     * Created in init regardless of strategy, so refreshFromMainProcess can read it even in self
     * mode.
     */
    private UpgradeServiceLayer boxLayer;
    private GuidUpdater fetcher;
    /**
     * Null until init; methods that read it treat null as the self strategy with no overrides.
     */
    private GuidConfig config;
    /**
     * guid and secret cache the answers of getGuid and getSecret; once non-empty they change only
     * through applyGuidInfo.
     */
    private String guid;
    private String secret;
    private String licenseAccount;
    /**
     * Last record loaded or applied; null when no layer held a parseable record.
     */
    private GuidInfo currentInfo;

    /**
     * Storage chain in read priority order; null until init.
     */
    private List<GuidLayer> layers;
    private final List<GuidListener> listeners = new ArrayList<>();

    private GuidManager() {}

    public static GuidManager getInstance() {
        if (instance == null) {
            synchronized (GuidManager.class) {
                if (instance == null) {
                    instance = new GuidManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * config is stored first because isSelfStrategy and getGuidCachePath read it while the layers
     * are built. The preference cache always comes first, so a previously stored record wins over
     * the file or the upgrade service. The second layer is fixed here even if the upgrade package
     * is installed or removed later.
     */
    public void init(Context context, String deviceId, String pr, String pt, int channelId, GuidConfig config) {
        PLog.info("GuidStorage", "init guid storage with " +
                "config:" + config + ", deviceId:" + deviceId + ", pr:" + pr + ", pt:" + pt + ", channelId:" + channelId);

        this.config = config;
        
        // init upgrade service layer
        boxLayer = new UpgradeServiceLayer(deviceId, pr, pt, channelId);
        
        // init fetcher
        fetcher = new GuidUpdater(this, deviceId, pr, pt, channelId);
        
        layers = new ArrayList<>();
        layers.add(new DataCacheLayer());
        if (isSelfStrategy()) {
            // With a null config the path is null, and this layer then reads and writes nothing.
            layers.add(new SdcardLayer(getGuidCachePath(context)));
        }else {
            layers.add(boxLayer);
        }

        // first load guid
        loadGuidFromLayers();
        
        // register fetcher
        startFetcher(context);
    }

    /**
     * Without a configured path the cache file is named after the device hash, so a copy left by
     * another device is not read.
     */
    private String getGuidCachePath(Context context) {
        if (config == null) {
            return null;
        }
        // An explicit cache path wins; with neither a path nor device info, the empty configured
        // path is returned.
        if (TextUtils.isEmpty(config.getGuidCachePath()) && !TextUtils.isEmpty(config.getDeviceInfo())) {
            return StoragePaths.getGuidFilePath(context, config.getDeviceInfo());
        }
        return config.getGuidCachePath();
    }

    private void startFetcher(Context context) {
        fetcher.registerGuidReceiver(context);
    }

    /**
     * Reads the guid from the system property.
     */
    @SuppressLint("PrivateApi")
    private String readSystemGuid() {
        String guid = "";
        try{
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", new Class[]{String.class, String.class});
            // The method is static, so the receiver passed to invoke is ignored; the second
            // argument is the default returned when the property is unset, and any reflection
            // failure leaves the empty result.
            guid = (String)get.invoke(c, "persist.sys.tencent.guid", "");
        }catch(Exception e){
            e.printStackTrace();
        }
        return guid;
    }

    /**
     * Reads the guid secret from the system property.
     */
    @SuppressLint("PrivateApi")
    private String readSystemSecret() {
        String secret = "";
        try{
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", new Class[]{String.class, String.class});
            secret = (String)get.invoke(c, "persist.sys.tencent.securguid", "");
        }catch(Exception e){
            e.printStackTrace();
        }
        return secret;
    }

    private GuidConfig.RequestStrategy getRequestStrategy() {
        return config != null ? config.getRequestStrategy() : null;
    }

    /**
     * Stops at the first layer whose content parses into six fields and records that layer's name
     * as the source. The found record is then written back to every layer, which copies a record
     * found in the file into the preference cache.
     */
    private void loadGuidFromLayers() {
        if (layers.isEmpty()) {
            return;
        }

        currentInfo = null;
        for (GuidLayer layer : layers) {
            currentInfo = parseGuidInfo(layer.readGuid());
            if (currentInfo != null) {
                currentInfo.source = layer.getLayerName();
                PLog.info("GuidStorage", "find guid storage from :" + layer.getLayerName());
                break;
            }
            PLog.warn("GuidStorage", "guid storage layer :" + layer + " is missing");
        }

        if (currentInfo != null) {
            applyGuidInfo(currentInfo);
        }
    }

    /**
     * Self mode prefers the loaded record over the system property, and service mode prefers the
     * property. An empty result is not cached, so every call while empty reads the property again.
     * Example: in service mode, with the property unset and a record holding guid g, the call
     * returns g and caches it.
     */
    public String getGuid() {
        if (TextUtils.isEmpty(guid)) {
            
            if (isSelfStrategy()) {
                if (currentInfo != null) {
                    guid = currentInfo.guid;
                }
                if (TextUtils.isEmpty(guid)) {
                    guid = readSystemGuid();
                }
            } else {
                guid = readSystemGuid();
                if (TextUtils.isEmpty(guid)) {
                    if (currentInfo != null) {
                        guid = currentInfo.guid;
                    }
                }
            }
            // The guid the app was configured with is the last fallback.
            if (TextUtils.isEmpty(guid) && config != null) {
                guid = config.getGuid();
            }
        }
        return guid;
    }
    
    /**
     * Same lookup order as getGuid, applied to the secret, ending with the configured secret.
     */
    public String getSecret() {
        if (TextUtils.isEmpty(secret)) {
            
            if (isSelfStrategy()) {
                if (currentInfo != null) {
                    secret = currentInfo.secret;
                }
                if (TextUtils.isEmpty(secret)) {
                    secret = readSystemSecret();
                }
            } else {
                secret = readSystemSecret();
                if (TextUtils.isEmpty(secret)) {
                    if (currentInfo != null) {
                        secret = currentInfo.secret;
                    }
                }
            }
            if (TextUtils.isEmpty(secret) && config != null) {
                secret = config.getSecret();
            }
        }
        return secret;
    }
    
    /**
     * 获得版权账号
     * @return  版权账号
     */
    public String getLicenseAccount() {
        // An empty stored value is not cached, so the preference is read again on the next call.
        if (TextUtils.isEmpty(licenseAccount)) {
            licenseAccount = PreferenceUtils.getString("license_account", "");
        }
        return licenseAccount;
    }

    String getSourceName() {
        if (config != null){
            return config.getSourceName();
        }
        return "";
    }

    List<GuidConfig.RebindRule> getRebindRules() {
        return config != null ? config.getRebindRules() : null;
    }

    String getAuthUrl() {
        String authUrl = config != null? config.getAuthUrl() : null;
        // A null or empty configured URL falls back to the built-in endpoint.
        return TextUtils.isEmpty(authUrl) ? "https://guid-auth.example/auth/get_guid?" : authUrl;
    }

    boolean isLicenseChange() {
        return config != null && config.isLicenseChange();
    }

    /**
     * True unless a config asks for SERVICE and the upgrade service package is installed; a null
     * strategy counts as self. The package check runs on every call, so the answer can change
     * while the process runs.
     */
    boolean isSelfStrategy() {
        return config == null
                || config.getRequestStrategy() != GuidConfig.RequestStrategy.SERVICE
                || !PackageUtils.isPackageInstalled(AppContext.getContext(), "com.lanvenex.autoupgrade");
    }

    /**
     * Empty values are ignored, so a response without an account does not erase the stored one.
     */
    void saveLicenseAccount(String license) {
        if (!TextUtils.isEmpty(license)){
            licenseAccount = license;
            PreferenceUtils.putString("license_account", license);
        }
    }

    GuidInfo getCurrentInfo() {
        return currentInfo;
    }

    /**
     * Returns null for null, empty, or anything that does not split into exactly six fields on |,
     * and a non-numeric channel becomes -1. Example: "g|s|d|p|t|7" gives channel 7, "g|s|d|p|t|x"
     * gives -1, and "g|s|d|p|t|" gives null because split drops the trailing empty field.
     */
    private GuidInfo parseGuidInfo(String content) {
        GuidInfo info = null;
        if (!TextUtils.isEmpty(content)) {
            String[] parts = content.split("\\|");
            if (parts.length == 6) {
                info = new GuidInfo();
                info.guid = parts[0];
                info.secret = parts[1];
                info.deviceId = parts[2];
                info.pr = parts[3];
                info.pt = parts[4];
                int channel = -1;
                try {
                    channel = Integer.valueOf(parts[5]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                info.channelId = channel;
            }
        }
        return info;
    }

    /**
     * The listener is registered even when no request is made, and is notified on any later
     * applyGuidInfo. needsGuidRequest runs on the calling thread and builds the request that the
     * pooled task then sends. The return value says whether that task was scheduled, and it is
     * false before init because there is no fetcher.
     */
    public boolean requestGuid(Context context, GuidListener listener) {
        addListener(listener);

        boolean result = false;
        if (fetcher != null) {
            boolean shouldLoadGuid = fetcher.needsGuidRequest(context);
            result = shouldLoadGuid;
            if (shouldLoadGuid) {
                ThreadUtils.execute(
                        () -> fetcher.fetchGuid(context)
                );
            }
        }

        return result;
    }

    /**
     * Null is ignored; duplicates are kept, so a listener added twice is called twice.
     */
    public void addListener(GuidListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners){
            listeners.add(listener);
        }
    }

    private void notifyListeners(String guid, String secret, String pt, GuidConfig.RequestStrategy requestStrategy, String source) {
        List<GuidListener> current;

        synchronized (listeners) {
            // Callbacks run on a copy outside the lock, so a listener may add listeners without
            // blocking or disturbing this iteration.
            current = new ArrayList<>(listeners);
        }
        
        for (GuidListener listener : current) {
            listener.onGuidResult(guid, secret, pt, requestStrategy, source);
        }
    }

    /**
     * Stores the guid info in all layers and notifies the listeners.
     */
    void applyGuidInfo(GuidInfo info) {
        // Callers must have run init, which assigns layers. The upgrade service layer drops
        // writes, so only the preference cache and, in self mode, the cache file keep the content;
        // source is not part of it.
        if (layers.isEmpty()) {
            return;
        }

        PLog.info("GuidStorage", "update guid info to all layers");
        currentInfo = info;
        // Overwrites the cached guid and secret, so later getGuid calls return this record even
        // when a system property is set.
        guid = info.guid;
        secret = info.secret;
        String content = info.toStorageString();
        for (GuidLayer layer : layers) {
            layer.writeGuid(content);
        }

        notifyListeners(info.guid, info.secret, info.pt, getRequestStrategy(), info.source);
    }

    void refreshFromMainProcess(String guidFromBroadcast) {
        // Only self mode accepts updates from the main process.
        if (!isSelfStrategy()) {
            return;
        }

        PLog.info("GuidStorage", "refresh guid from main process, guid :" + guidFromBroadcast);
        // An empty broadcast guid reloads from the upgrade-service layer; a non-empty one is the
        // main process's six-field record and is applied here.
        if (TextUtils.isEmpty(guidFromBroadcast)) {
            GuidInfo newInfo = parseGuidInfo(boxLayer.readGuid());
            if (newInfo != null) {
                newInfo.source = "guid_from_UpgradeSrv";
                applyGuidInfo(newInfo);
            }
        } else {
            GuidInfo newInfo = parseGuidInfo(guidFromBroadcast);
            if (newInfo != null) {
                applyGuidInfo(newInfo);
            }
        }
    }

    /**
     * Upgrade-service view of the guid: it stores nothing and builds a fresh record on each read.
     */
    private static class UpgradeServiceLayer implements GuidLayer {
        private String pr;
        private String pt;
        private int channelId;
        private String deviceId;
        private DefaultValueProvider valueProvider = new DefaultValueProvider();

        /**
         * Writes are dropped; this layer is read-only.
         */
        @Override
        public void writeGuid(String content) {

        }

        /**
         * Builds a record from valueProvider lookups plus the constructor's identity; with
         * DefaultValueProvider returning its second argument, guid and secret are empty and pt is
         * the constructor's pt.
         */
        @Override
        public String readGuid() {
            GuidInfo info = new GuidInfo();
            info.guid = valueProvider.getWithDefault("box_guid", "");
            info.secret = valueProvider.getWithDefault("box_guid_secret", "");
            info.deviceId = deviceId;
            info.pr = pr;
            info.pt = valueProvider.getWithDefault("box_pt", pt);
            info.channelId = channelId;
            return info.toStorageString();
        }

        @Override
        public String getLayerName() {
            return "guid_from_UpgradeSrv";
        }

        private UpgradeServiceLayer(String deviceId, String pr, String pt, int channelId) {
            this.pr = pr;
            this.pt = pt;
            this.channelId = channelId;
            this.deviceId = deviceId;
        }
    }

    /**
     * File-backed layer; a null or empty path disables both reading and writing.
     */
    private static class SdcardLayer implements GuidLayer {
        private String filePath;

        @Override
        public void writeGuid(String content) {
            PLog.info("GuidStorage", "write guid to external storage:"
                    + filePath);

            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            File dest = new File(filePath);
            try {
                FileUtils.writeStringToFile(dest, content);
            } catch (IOException e) {
                PLog.error("GuidStorage", "save guid to file failed:" + e);
            }
        }

        @Override
        public String readGuid() {
            if (TextUtils.isEmpty(filePath)) {
                return "";
            }

            // A missing file or a read error yields an empty string, which parseGuidInfo treats as
            // no record.
            File guidCache = new File(filePath);
            if (guidCache.exists()){
                try {
                    return FileUtils.readFileToString(guidCache, "UTF-8");
                } catch (IOException e){
                    PLog.error("GuidStorage", "can not read guid from file:" + filePath + " with exception: " + e);
                }
            }
            return "";
        }

        @Override
        public String getLayerName() {
            return "guid_from_SDCARD";
        }

        private SdcardLayer(String filePath) {
            this.filePath = filePath;
        }
    }

    /**
     * Keeps the record in preferences under guid_info; it is always first in the chain.
     */
    private static class DataCacheLayer implements GuidLayer {
        @Override
        public void writeGuid(String content) {
            PLog.info("GuidStorage", "write guid to data cache, key:guid_info");

            // Empty content is skipped, so the stored record is never blanked.
            if (!TextUtils.isEmpty(content)) {
                PreferenceUtils.putString("guid_info", content);
            }
        }

        @Override
        public String readGuid() {
            return PreferenceUtils.getString("guid_info", "");
        }

        @Override
        public String getLayerName() {
            // The empty name means a record loaded from here has an empty source.
            return "";
        }
    }

    /**
     * readGuid returns a six-field record or an empty string; writeGuid receives the output of
     * GuidInfo.toStorageString.
     */
    private interface GuidLayer {
        void writeGuid(String content);
        String readGuid();
        String getLayerName();
    }
}
