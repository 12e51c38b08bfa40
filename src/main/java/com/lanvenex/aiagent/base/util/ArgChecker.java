/*
 * Holds a single null check that names the offending argument in its exception message.
 */
package com.lanvenex.aiagent.base.util;

/**
 * Argument checks that fail fast with a message naming the argument.
 */
public class ArgChecker {

    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
        // Returning the value lets callers check and assign in one expression.
        return value;
    }
}
