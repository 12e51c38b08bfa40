/*
 * Three thread choices for an annotated handler; postInCaller is true only for CALLER.
 */
package com.lanvenex.cast.base.jsapi.annotation;

public enum ThreadMode {
    CALLER,
    MAIN,
    BACKGROUND;

    public boolean postInCaller() {
        return this == CALLER;
    }
}
