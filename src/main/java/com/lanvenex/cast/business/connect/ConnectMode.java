/*
 * Provisioning mode mapped from the wire strings "normal" and "hotel". from falls back to NROMAL
 * for null, empty or unmatched input, and matching is case-sensitive.
 */
package com.lanvenex.cast.business.connect;

import android.text.TextUtils;

public enum ConnectMode {
    NROMAL("normal"),
    HOTEL("hotel");
    String name;

    ConnectMode(String name) {
        this.name = name;
    }

    public static ConnectMode from(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (ConnectMode item : values()) {
                if (item.name.equals(name)) {
                    return item;
                }
            }
        }
        return NROMAL;
    }
}
