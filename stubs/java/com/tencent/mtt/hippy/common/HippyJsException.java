package com.tencent.mtt.hippy.common;

/**
 * Stand-in for Hippy's HippyJsException, not the real library: a failure on the page's side,
 * here a bundle that could not be read.
 */
public class HippyJsException extends RuntimeException {
    public HippyJsException(String message, Throwable cause) {
        super(message, cause);
    }
}
