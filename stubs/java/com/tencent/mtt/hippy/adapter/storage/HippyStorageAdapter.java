package com.tencent.mtt.hippy.adapter.storage;

/**
 * Stand-in for Hippy's page storage adapter type, not the real library: the store behind the
 * page's key/value storage module, which the stand-in engine does not run.
 */
public interface HippyStorageAdapter {
}
