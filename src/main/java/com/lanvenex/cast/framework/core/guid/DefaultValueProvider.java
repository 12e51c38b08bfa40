/*
 * Returns the caller's value unchanged; the key argument is ignored.
 */
package com.lanvenex.cast.framework.core.guid;

public class DefaultValueProvider {

    String getWithDefault(String key, String value) {
        return value;
    }

}
