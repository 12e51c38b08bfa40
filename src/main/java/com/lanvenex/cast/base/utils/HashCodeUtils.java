/*
 * Combines values with the 31-multiplier scheme of Arrays.hashCode, with null counting as 0:
 * combineHash(1, 2) is 31*32+2 = 994.
 */
package com.lanvenex.cast.base.utils;

public class HashCodeUtils {
    public static int combineHash(Object... values) {
        if (values == null) {
            return 0;
        }

        int hash = 1;
        for (Object o : values) {
            hash = (31 * hash) + (o == null ? 0 : o.hashCode());
        }
        return hash;
    }
}
