/*
 * Provisioning transport parsed from the script's "type" string, together with the result code
 * reported for each outcome. from returns TYPE_UNKNOWN for null, empty or unmatched names, and the
 * caller treats that as a rejected request.
 */
package com.lanvenex.cast.business.connect;

import android.text.TextUtils;

public enum ConnectType {
    /**
     * Every type reports 0 on success. Only the failure codes differ: -1, 1 and 2.
     */
    TYPE_UNKNOWN("unknown", 0, -1),
    TYPE_BLUETOOTH("bt", 0, 1),
    TYPE_AP("ap", 0, 2);
    String name;
    int success;
    int fail;

    ConnectType(String name, int success, int failed) {
        this.name = name;
        this.success = success;
        this.fail = failed;
    }

    public static ConnectType from(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (ConnectType item : values()) {
                if (item.name.equals(name)) {
                    return item;
                }
            }
        }
        return TYPE_UNKNOWN;
    }

    public int getSuccessCode() {
        return success;
    }

    public int getFailCode() {
        return fail;
    }

    public String getName() {
        return name;
    }
}
