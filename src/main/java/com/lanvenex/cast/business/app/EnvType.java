/*
 * Ordinals 0 and 1 are the values AppSettingModule exchanges with the JS side.
 */
package com.lanvenex.cast.business.app;

public enum EnvType {
    RELEASE,
    DEBUG
}
