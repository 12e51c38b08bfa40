package com.lanvenex.aiagent.base.util;

import com.lanvenex.aiagent.base.thread.ThreadUtils;

/**
 * The same main-thread helper as ThreadUtils, under the name its util-package callers use.
 */
public class ThreadHelper extends ThreadUtils {
}
