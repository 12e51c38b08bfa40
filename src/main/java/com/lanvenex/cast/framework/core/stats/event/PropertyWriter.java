package com.lanvenex.cast.framework.core.stats.event;

/**
 * Property构造器
 *
 */
public interface PropertyWriter {
}
