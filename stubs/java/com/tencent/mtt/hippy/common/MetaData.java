package com.tencent.mtt.hippy.common;

/**
 * Stand-in for the Hippy fork's MetaData, not the real library: a plain object that travels to the
 * page as the JSON text it writes.
 */
public interface MetaData {
    String toJson();
}
