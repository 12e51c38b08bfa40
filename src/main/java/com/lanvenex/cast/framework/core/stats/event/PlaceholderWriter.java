/*
 * A writer whose fillProperties throws a NullPointerException on every call.
 */
package com.lanvenex.cast.framework.core.stats.event;

import java.util.Properties;

/**
 * 占位的属性写入器, 调用即抛出异常
 *
 */
class PlaceholderWriter implements PropertyWriter {
    public void fillProperties(Properties properties) {
        throw null;
    }
}
