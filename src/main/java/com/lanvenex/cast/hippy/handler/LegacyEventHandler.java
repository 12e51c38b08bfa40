/*
 * Deprecated; handleLegacyEvent ignores both arguments and does nothing.
 */
package com.lanvenex.cast.hippy.handler;

import org.json.JSONObject;

@Deprecated
public class LegacyEventHandler {
    public void handleLegacyEvent(String event, JSONObject args) {
        // 老接口完全废弃
    }
}
