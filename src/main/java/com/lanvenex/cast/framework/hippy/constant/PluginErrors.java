/*
 * Exposes two shared PageErrors constants, built with 0 and 1, under a HippyError subclass that
 * only subclasses or this package can construct.
 */
package com.lanvenex.cast.framework.hippy.constant;

public class PluginErrors extends HippyError{
    public static final PageErrors DEFAULT = new PageErrors(0);
    public static final PageErrors FALLBACK = new PageErrors(1);
    @Override
    protected int getCode() {
        throw new AbstractMethodError();
    }

    protected PluginErrors(){
        super(0);
    }
}
