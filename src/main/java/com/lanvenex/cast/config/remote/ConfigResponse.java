/*
 * Carries the parsed config reply: status fields from the result object and the key/value string
 * pairs from data, with configList left null when data was missing or unparsable.
 */
package com.lanvenex.cast.config.remote;

import android.util.Pair;

import java.util.List;

/**
 * 配置下发响应信息
 */
class ConfigResponse {

    int code;

    String msg;

    int ret;

    // key-value
    List<Pair<String, String>> configList;

    public List<Pair<String, String>> getConfigList() {
        return configList;
    }

    @Override
    public String toString() {
        return "ConfigResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", ret=" + ret +
                ", configList=" + configList +
                '}';
    }
}
