/*
 * Every instance reports 1 from getCode, while each constant's own number goes to the HippyError
 * constructor.
 */
package com.lanvenex.cast.framework.hippy.constant;

/**
 * Errors of the page host; the other error classes hold their constants in this type as well.
 */
public class PageErrors extends HippyError {
    /**
     * The detail numbers 2, 3 and 4 distinguish the page-host errors from one another.
     */
    public static final PageErrors NO_INTENT = new PageErrors(2);
    public static final PageErrors NO_MODULE_NAME = new PageErrors(3);
    public static final PageErrors NO_MODULE_INFO = new PageErrors(4);

    public PageErrors(int errorCode) {
        super(errorCode);
    }

    @Override
    protected int getCode() {
        return 1;
    }
}
