/*
 * Contract for one setting item: getKey names the item it serves, and handle receives that item's
 * value object.
 */
package com.lanvenex.cast.transport.message;

import org.json.JSONObject;

public interface SettingItemHandler {
    void handle(JSONObject jsonObject);
    String getKey();
}
