/*
 * Keeps server-delivered config values in memory by key and notifies registered listeners when
 * fetched values change. init first loads the values persisted in the "server_config" preferences,
 * then fills any missing keys from the JSON in config/default_common_config.ini. Both sources are
 * stored as RawValue strings and deserialized lazily by get, or all at once by deserializeAll,
 * using the class registered in ConfigClassRegistry. refresh requests every @ConfigKey name from
 * the backend, persists each returned pair, stores its deserialized value and notifies listeners.
 * mValues and mListeners are guarded by the instance lock, and listener callbacks run outside it
 * on the calling thread.
 */
package com.lanvenex.cast.config.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ApiRequest;
import com.lanvenex.cast.base.network.NetworkRequest;
import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.base.utils.JsonUtils;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.config.ConfigClassRegistry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从后台获取常用配置
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";

    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private static volatile ConfigManager sInstance;

    /**
     * Each value is either a RawValue (a stored string not yet deserialized) or the result of
     * deserialize, which may itself be a plain string.
     */
    private final Map<String, Object> mValues = new HashMap<>();
    /**
     * Per-key listener lists; a listener added twice is called twice.
     */
    private final Map<String, List<ConfigListener>> mListeners = new HashMap<>();

    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    private ConfigManager() {
    }

    private static List<String> getAnnotatedKeys() {
        List<String> keys = new ArrayList<>();
        try {
            Field[] fields = ConfigKeys.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.getType() == String.class && field.getAnnotation(ConfigKey.class) != null) {
                    String key = (String) field.get(null);
                    keys.add(key);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * Replaces every in-memory value with the persisted snapshot, turning each stored value into a
     * string with toString and wrapping it as a RawValue.
     */
    private void loadLocalConfig(Context context) {
        SharedPreferences sharedPreferences = PreferenceUtils.openPreferences("server_config");
        if (sharedPreferences == null) {
            return;
        }
        Map<String, ?> map = sharedPreferences.getAll();
        if (map == null) {
            return;
        }
        synchronized (this) {
            mValues.clear();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                PLog.info(TAG, "load local config,  key=" + key + ", value=" + value);
                mValues.put(key, new RawValue(value));
            }
        }
    }

    /**
     * A failed request, a rejected response or an unparsable response gives null here and leaves
     * all stored values untouched.
     */
    private void fetchRemoteConfig(Context context) {
        List<String> configNames = getAnnotatedKeys();
        List<Pair<String, String>> configList = requestRemoteConfig(context, configNames);
        if (configList == null) {
            return;
        }
        saveRemoteConfig(context, configList);
    }

    /**
     * Listeners live as long as the singleton and are keyed by config name.
     */
    public synchronized void addListener(String key, ConfigListener listener) {
        List<ConfigListener> listeners = mListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Order matters: preferences load first, so the asset defaults fill only the keys the
     * preferences lack.
     */
    public void init(Context context) {
        loadLocalConfig(context);
        loadAssetsConfig(context);
    }

    public void refresh(Context context) {
        fetchRemoteConfig(context);
    }

    /**
     * Every pair is written to preferences whatever happens to it afterwards, but only a non-null
     * deserialized value updates memory and fires listeners.
     */
    private void saveRemoteConfig(Context context, List<Pair<String, String>> configList) {
        SharedPreferences sharedPreferences = PreferenceUtils.openPreferences("server_config");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Pair<String, String> item : configList) {
            if (editor != null) {
                editor.putString(item.first, item.second);
            }
            Object value = deserialize(item.first, item.second);
            if (value != null) {
                PLog.info(TAG, "update server config, key=" + item.first + ", value=" + item.second);
                synchronized (this) {
                    mValues.put(item.first, value);
                }
                notifyListeners(item.first, value);
            } else {
                PLog.error(TAG, "can not deserialize server config object: " + item);
            }
        }

        if (editor != null) {
            // apply writes asynchronously after the loop, so memory is already updated before the
            // preferences are stored.
            editor.apply();
        }
    }

    /**
     * 反序列化所有尚未反序列化的配置项
     */
    public synchronized void deserializeAll() {
        // Values are replaced in place with setValue, which is allowed during iteration; an entry
        // that gives null stays a RawValue.
        Iterator<Map.Entry<String, Object>> iterator = mValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> item = iterator.next();
            String key = item.getKey();
            Object value = item.getValue();
            if (value instanceof RawValue) {
                value = deserialize(key, ((RawValue) value).value);
                if (value != null) {
                    PLog.info(TAG, "deserialize, key=" + key + ", value=" + value);
                    item.setValue(value);
                } else {
                    PLog.error(TAG, "can not deserialize server config object: " + key);
                }
            }
        }
    }

    /**
     * 加载assets目录下config/default_common_config.ini中的配置项
     */
    private void loadAssetsConfig(Context context) {
        // Runs after loadLocalConfig, so containsKey is true exactly for keys taken from
        // preferences, and asset defaults never override them. New defaults are also persisted so
        // that the next loadLocalConfig finds them.
        SharedPreferences sharedPreferences = PreferenceUtils.openPreferences("server_config");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String jsonStr = AppFileUtils.readAssetText(context, "config/default_common_config.ini");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            synchronized (this) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Nested objects or arrays come out as their JSON text, which deserialize
                    // parses later.
                    String value = jsonObject.optString(key);
                    // 远程配置没有的才用assets中的
                    if (!mValues.containsKey(key)) {
                        PLog.info(TAG, "load assets config,  key=" + key + ", value=" + value);
                        mValues.put(key, new RawValue(value));
                        if (editor != null) {
                            editor.putString(key, value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            PLog.error(TAG, "loadConfigFromAssets error " + e.getMessage());
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * A missing key, or one whose value is null, gives def; the lock is reentrant, so the nested
     * get is fine.
     */
    public synchronized Object getOrDefault(String key, Object def) {
        Object res = get(key);
        return res == null ? def : res;
    }

    /**
     * The first get of a RawValue deserializes it and caches the result, so later calls skip
     * parsing. A registered key yields an instance of its class, or the raw string if parsing
     * failed.
     */
    public synchronized Object get(String key) {
        Object value = mValues.get(key);

        if (value instanceof RawValue) {
            value = deserialize(key, ((RawValue) value).value);
            if (value != null) {
                mValues.put(key, value);
            }
        }

        return value;
    }

    /**
     * The list is looked up under the lock, but callbacks run outside it on the caller's thread.
     */
    private void notifyListeners(String key, Object value) {
        List<ConfigListener> listeners;
        synchronized (this) {
            listeners = mListeners.get(key);
        }
        if (listeners != null) {
            for (ConfigListener l : listeners) {
                l.onConfigChanged(key, value);
            }
        }
    }

    /**
     * 向后台请求配置
     *
     * @param context     上下文
     * @param configNames 请求的cfg_names字段，查询多个用+分隔
     */
    private List<Pair<String, String>> requestRemoteConfig(Context context, List<String> configNames) {
        // Names are joined with "+": [dns_config, box_ap_name] gives "dns_config+box_ap_name". An
        // empty or null list sends no request and returns null.
        if (configNames != null && configNames.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < configNames.size(); i++) {
                if (i == configNames.size() - 1) {
                    sb.append(configNames.get(i));
                } else {
                    sb.append(configNames.get(i));
                    sb.append("+");
                }
            }
            NetworkRequest<ConfigResponse> request = new ConfigRequest(sb.toString());
            try {
                // A null response comes from an empty body or a non-zero ret. Both that and an
                // IOException yield null.
                ConfigResponse response = request.execute();
                if (response != null) {
                    return response.getConfigList();
                }
            } catch (IOException e) {
                PLog.info(TAG, "request failed with exception:" + e);
            }
        }
        return null;
    }

    /**
     * A key without a registered class gets the JSON string back unchanged, and parse failures
     * fall back to the string too, so callers must accept either type.
     */
    private Object deserialize(String key, String json) {
        Class clazz = ConfigClassRegistry.get(key);
        if (clazz != null) {
            try {
                return JsonUtils.fromJson(json, clazz);
            } catch (Exception e) {
                // json串此处反序列化失败，可能是类被proguard修改了
                PLog.error(TAG, "failed to  deserialize config " + key + " from json string:"
                        +  json + ", JsonSyntaxException:" + e.getMessage() + ", may proguarded?");
                return json;
            }
        }

        return json;
    }

    /**
     * Wrapper that marks a string as not yet deserialized, so it can be told apart from a value
     * that is a plain string after deserialization.
     */
    private static class RawValue {
        private String value;

        public RawValue(String value) {
            this.value = value;
        }
    }

    private static class ConfigRequest extends ApiRequest<ConfigResponse> {

        private String names;

        ConfigRequest(String names) {
            this.names = names;
        }

        @Override
        protected String getEndpoint() {
            return "/i-tvbin/cfg/get_cfg";
        }

        @Override
        protected void addParams(Map<String, Object> params) {
            // 添加query
            params.put("tv_cgi_ver", 2.0); // 协议版本，硬编码
            params.put("protocol_version", 1); // 协议版本，硬编码
            params.put("format", "json");   // 返回数据的格式，硬编码
            params.put("version", 0); // 配置的版本
            params.put("need_client_ip", 1); // 是否返回客户端外网ip
            params.put("need_server_time", 1); // 是否返回服务器unix时间戳
            try {
                // The joined names are URL-encoded here, so dns_config+box_ap_name becomes
                // dns_config%2Bbox_ap_name.
                params.put("cfg_names", URLEncoder.encode(names, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                PLog.error(TAG, "addQuery error " + e.getMessage());
            }
        }

        @Override
        protected ConfigResponse parseBody(String respJsonStr) {
            // An empty body gives null, and requestRemoteConfig treats that as a failed fetch.
            if (TextUtils.isEmpty(respJsonStr)) {
                return null;
            }
            ConfigResponse response = new ConfigResponse();
            try {
                JSONObject jsonObject = new JSONObject(respJsonStr);
                JSONObject resultObj = jsonObject.optJSONObject("result");
                response.code = resultObj.optInt("code");
                response.ret = resultObj.optInt("ret");
                response.msg = resultObj.optString("msg");
                PLog.info(TAG, "on config response, code=" + response.code + ", ret=" + response.ret + ", msg=" + response.msg);
                // Only ret decides success; code and msg are only logged.
                if (response.ret != 0) {
                    return null;
                }

                // getJSONObject throws if "data" is missing. That exception is caught below and
                // leaves configList null, which fetchRemoteConfig treats as a failure.
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj != null) {
                    List<Pair<String, String>> configList = new ArrayList<>();
                    Iterator<String> iter = dataObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Empty keys are skipped; each value is taken as a string, with nested
                        // JSON kept as its text.
                        if (!TextUtils.isEmpty(key)) {
                            configList.add(Pair.create(key, dataObj.optString(key)));
                        }
                    }
                    response.configList = configList;
                }

            } catch (JSONException e) {
                PLog.error(TAG, "parseResponse error " + e.getMessage());
            }
            // After a JSONException the partly filled response is still returned, with whatever
            // fields were set before the error.
            return response;
        }
    }

}
