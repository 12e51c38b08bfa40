/*
 * Exposes one shared PageErrors constant, built with 0, under a HippyError subclass that only
 * subclasses or this package can construct.
 */
package com.lanvenex.cast.framework.hippy.constant;

public class ModuleErrors extends HippyError {
    public static final PageErrors DEFAULT = new PageErrors(0);

    @Override
    protected int getCode() {
        throw new AbstractMethodError();
    }

    protected ModuleErrors(){
        super(0);
    }
}
