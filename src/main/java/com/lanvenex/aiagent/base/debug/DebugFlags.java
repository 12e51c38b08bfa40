/*
 * A single constant switch for debug checks; because it is a compile-time false constant, blocks
 * guarded by if (DEBUG) are left out of the compiled code.
 */
package com.lanvenex.aiagent.base.debug;

/**
 * Compile-time switches for debug-only checks. Off in this build.
 */
public class DebugFlags {
    public static final boolean DEBUG = false;
}
