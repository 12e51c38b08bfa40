/*
 * Serializable value object around a HashMap of ActionValue entries, compared by the map's
 * contents.
 */
package com.lanvenex.cast.business.video.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Keyed counterpart of ActionValueList; equality and hash are delegated to the item map.
 */
public class ActionValueMap implements Serializable {
    private HashMap<String, ActionValue> items = new HashMap<>();

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match, so an instance of a subclass is never equal to an
        // ActionValueMap and equals stays symmetric.
        if (obj == null || ActionValueMap.class != obj.getClass()) {
            return false;
        }
        HashMap<String, ActionValue> other = ((ActionValueMap) obj).items;
        // Null-tolerant: two instances whose items are both null are equal, and both hash to 0.
        return items != null ? items.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return items != null ? items.hashCode() : 0;
    }
}
