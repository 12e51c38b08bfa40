/*
 * Deprecated; legacyLookup always returns null, even when a default value is passed.
 */
package com.lanvenex.cast.hippy.handler;

@Deprecated
public class LegacyStringHandler {

    public String legacyLookup(String id, String defaultValue) {
        // 老接口完全废弃
        return null;
    }
}
