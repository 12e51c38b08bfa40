/*
 * Builds a GET-style URL from the subclass's base URL and parameters, merged with the engine's
 * common parameters. A key the request sets itself always wins over a common one, and entries with
 * null values are left out.
 */
package com.lanvenex.cast.base.network;

import java.util.HashMap;
import java.util.Map;

public abstract class UrlParamsRequest<T> extends StringResponseRequest<T> {

    @Override
    protected final String getUrl() {
        String url = getBaseUrl();
        Map<String, Object> params = new HashMap<>();
        addParams(params);
        Map<String, Object> commonParams = NetworkEngine.getInstance().getCommonParams();
        if (commonParams != null) {
            // Both branches give the same result; an empty map simply takes all common entries at
            // once.
            if (params.isEmpty()) {
                params.putAll(commonParams);
            } else {
                for (Map.Entry<String, Object> entry : commonParams.entrySet()) {
                    if (!params.containsKey(entry.getKey())) {
                        params.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        if (!params.isEmpty()) {
            StringBuilder args = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Each pair is appended as key=value using the value's toString. The leading
                    // "&" is dropped by substring(1) below.
                    args.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
            if (args.length() > 0) {
                // Example: "a/b?x=1" becomes "a/b?x=1&k=1".
                url = withParamSeparator(url) + args.substring(1);
            }
        }
        return url;
    }

    /**
     * The url ready for a further parameter: "?" is added to a url without a query, and "&" to
     * one whose query does not already end with "?" or "&".
     */
    public static String withParamSeparator(String url) {
        // Examples: "a" becomes "a?", "a?x=1" becomes "a?x=1&", and "a?" stays as it is.
        if (!url.contains("?")) {
            return url + "?";
        }
        return url.endsWith("?") || url.endsWith("&") ? url : url + "&";
    }

    protected abstract String getBaseUrl();

    protected abstract void addParams(Map<String, Object> params);
}
