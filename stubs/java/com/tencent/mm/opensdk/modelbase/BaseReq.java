package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat OpenSDK's request base, not the real library.
 */
public abstract class BaseReq {
    /**
     * The OpenSDK's BaseReq also has transaction, openId and checkArgs, which this stub lacks.
     */
    public abstract int getType();
}
