/*
 * Maps each remote config key to the class its JSON value is deserialized into; the static block
 * fills the map once, when the class loads.
 */
package com.lanvenex.cast.config;

import com.lanvenex.cast.base.network.httpdns.DnsConfig;
import com.lanvenex.cast.framework.hippy.module.ModuleListConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 在这里注册远程配置的数据类
 */
public class ConfigClassRegistry {
    private static final Map<String, Class> sClassMap = new HashMap<>();

    static {
        put("dns_config", DnsConfig.class);
        put("cast_hippy_module_config", ModuleListConfig.class);
        put("box_ap_name", String.class);
        put("cast_use_lower_devlev", Boolean.class);
        put("cast_use_https", Boolean.class);

    }

    private static void put(String key, Class clazz) {
        sClassMap.put(key, clazz);
    }

    /**
     * Returns null for any unregistered key, in which case ConfigManager keeps the value as a
     * plain string.
     */
    public static Class get(String key) {
        return sClassMap.get(key);
    }
}
