/*
 * Groups the network startup tasks. RequestInitializer sets the base URL and the common request
 * parameters. NetworkInitializer configures HTTP DNS with a preference-backed cache, subscribes to
 * remote DNS config updates and initializes NetworkEngine. Private helpers supply the DNS config
 * URL, the cache store and a log adapter that forwards network logs to PLog.
 */
package com.lanvenex.cast.initializer.modules;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.network.NetworkLog;
import com.lanvenex.cast.base.network.NetworkLogger;
import com.lanvenex.cast.base.network.httpdns.DnsConfig;
import com.lanvenex.cast.base.network.httpdns.HttpDnsConfig;
import com.lanvenex.cast.base.network.httpdns.cache.DnsCacheProvider;
import com.lanvenex.cast.base.network.httpdns.model.DnsCacheObj;
import com.lanvenex.cast.base.network.httpdns.strategy.DnsResolveStrategy;
import com.lanvenex.cast.base.utils.JsonUtils;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.config.remote.ConfigManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.initializer.BaseInitializer;
import com.lanvenex.cast.initializer.InitConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络相关初始化
 */
public class NetworkInitializers {


    public static void initHttpParams() {
        Map<String, Object> params = new HashMap<>(2);
        params.put("guid", GuidManager.getInstance().getGuid());
        params.put("Q-UA", CommInfoManager.getInstance().buildQueryString(true));
        params.put("licence", CommInfoManager.getInstance().getLicenseTag());
        NetworkEngine.getInstance().setUrlBase(
                "https://",
                CommInfoManager.getInstance().getVideoDomain(),
                params
        );
    }

    public static class RequestInitializer extends BaseInitializer {
        @Override
        protected List<InitConst.InitProcess> getProcesses() {
            return InitConst.defaultProcesses;
        }

        @Override
        protected void onInitialize(Application application) {
            initHttpParams();
        }

        @Override
        protected String getName() {
            return "RequestInitializer";
        }
    }


    /**
     * Saves each DNS cache entry as JSON in one preference file keyed by host, so a second save
     * for the same host replaces the first.
     */
    private static class DnsCacheStore implements DnsCacheProvider {
        private SharedPreferences prefs = PreferenceUtils.openPreferences("pref_dns_storage");

        @Override
        public void save(DnsCacheObj obj) {
            if (obj == null) {
                return;
            }

            // prefs is null-checked on each call, so saving without a preference file is a no-op.
            String text = JsonUtils.toJson(obj);
            if (prefs != null) {
                prefs.edit().putString(obj.host, text).apply();
            }
        }

        @Override
        public List<DnsCacheObj> load() {
            List<DnsCacheObj> caches = new ArrayList<>();
            // With no preference file, load returns an empty list rather than null.
            if (prefs != null) {
                Map<String, ?> all = prefs.getAll();
                if (all != null) {
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        Object value = entry.getValue();
                        // Non-string values are skipped. An entry whose JSON fails to parse is
                        // logged and skipped, so one bad entry does not drop the rest.
                        if (value instanceof String) {
                            try {
                                DnsCacheObj cache = JsonUtils.fromJson((String)value, DnsCacheObj.class);
                                if (cache != null) {
                                    caches.add(cache);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return caches;
        }
    }

    /**
     * The DNS server list is fetched from the same video domain used as the request base, so
     * CommInfoManager must already hold that domain.
     */
    private static String getDnsConfigUrl() {
        String cfgDomain = CommInfoManager.getInstance().getVideoDomain();
        return "https://" + cfgDomain + "/i-tvbin/cfg/get_cfg?protocol_version=1&format=json&cfg_names=httpdns_svr_ip";
    }

    /**
     * True below API level 28 (Android 9); the value is passed to HttpDnsConfig.init.
     */
    private static boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    public static class NetworkInitializer extends BaseInitializer {
        @Override
        protected List<InitConst.InitProcess> getProcesses() {
            return InitConst.defaultProcesses;
        }

        @Override
        protected void onInitialize(Application application) {
            // The logger, config URL, strategy and cache store are set before HttpDnsConfig.init,
            // so init sees all of them.
            NetworkLog.setLogger(new NetworkLogBridge());
            HttpDnsConfig.setConfigUrl(getDnsConfigUrl());
            HttpDnsConfig.setStrategy(DnsResolveStrategy.DEFAULT);
            HttpDnsConfig.setCacheStore(new DnsCacheStore());
            // Runs in both the main and the upgrade process, because this initializer uses the
            // default process list.
            HttpDnsConfig.init(application, isLegacyAndroid());
            // A later remote "dns_config" value is applied only if it is a DnsConfig; any other
            // value type is ignored.
            ConfigManager.getInstance().addListener("dns_config", (key, value) -> {
               if (value instanceof DnsConfig) {
                   HttpDnsConfig.applyConfig((DnsConfig) value);
               }
            });
            // initPermission in InitManager also calls this init on NetworkEngine, so the engine
            // can be initialized twice in one process.
            NetworkEngine.getInstance().init(application);
        }

        @Override
        protected String getName() {
            return "NetInitializer";
        }
    }

    private static class NetworkLogBridge implements NetworkLogger {
        @Override
        public void log(int priority, String tag, String msg, Throwable t) {
            // The throwable is appended to the message only as text, e.g. "timeout, with
            // exception:java.io.IOException: x", so no stack trace reaches PLog.
            if (t != null) {
                msg = msg + ", with exception:" + t;
            }

            switch (priority) {
                case Log.DEBUG:
                    PLog.debug(tag, msg);
                    break;
                case Log.INFO:
                    PLog.info(tag, msg);
                    break;
                case Log.VERBOSE:
                    PLog.verbose(tag, msg);
                    break;
                case Log.WARN:
                    PLog.warn(tag, msg);
                    break;
                case Log.ERROR:
                    PLog.error(tag, msg);
                    break;
                // Any priority not listed, such as Log.ASSERT, is dropped without logging.
                default:
                    break;
            }
        }
    }
}
