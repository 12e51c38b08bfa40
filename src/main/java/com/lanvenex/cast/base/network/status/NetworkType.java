/*
 * The kinds that NetworkStatus.getNetworkType can report; typeValue is the fixed integer, 0 to 3,
 * that each kind maps to.
 */
package com.lanvenex.cast.base.network.status;

/**
 * Kind of the active network; the value is what reports send as network_type.
 */
public enum NetworkType {
    NONE(0),
    WIFI(1),
    MOBILE(2),
    ETHERNET(3);

    private final int typeValue;

    NetworkType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
}
