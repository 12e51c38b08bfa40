package com.lanvenex.cast.config.remote;

/**
 * 管理所有配置项，使用新的配置项，请先在此声明key的名字，并加上ConfigKey注解
 */
public class ConfigKeys {

    /** HTTP-DNS settings (DnsConfig). */
    @ConfigKey
    public static final String DNS_CONFIG = "dns_config";

    /** Hippy modules to load (ModuleListConfig). */
    @ConfigKey
    public static final String HIPPY_MODULE_CONFIG = "cast_hippy_module_config";

    /** Name prefix of the box's setup Wi-Fi. */
    @ConfigKey
    public static final String BOX_AP_NAME = "box_ap_name";

    /** Low-end image loading settings. */
    @ConfigKey
    public static final String USE_LOWER_DEVLEV = "cast_use_lower_devlev";

    @ConfigKey
    public static final String USE_HTTPS = "cast_use_https";
}
