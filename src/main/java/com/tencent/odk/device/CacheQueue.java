/*
 * Keeps a static concurrent map, a concurrent queue and a size limit that starts at 1024;
 * setMaxSize replaces the limit for every caller.
 */
package com.tencent.odk.device;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CacheQueue
{
    private static ConcurrentHashMap cacheMap = new ConcurrentHashMap();
    private static ConcurrentLinkedQueue cacheQueue = new ConcurrentLinkedQueue();
    private static int maxSize = 1024;

    public static final void setMaxSize(int size)
    {
        maxSize = size;
    }
}
