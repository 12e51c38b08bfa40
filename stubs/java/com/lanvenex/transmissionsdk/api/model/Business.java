// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.api.model;

import java.io.Serializable;

/**
 * A business (service) a device advertises, such as "cast" or "projection", with its version.
 * A negative version means the business is switched off on the device.
 */
public class Business implements Serializable {
    public String type;
    public int version;

    public Business() {
    }

    public Business(String type, int version) {
        this.type = type;
        this.version = version;
    }

    @Override
    public String toString() {
        return "{type=" + type + " version=" + version + "}";
    }
}
