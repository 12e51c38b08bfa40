package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat OpenSDK's response base, not the real library. errCode 0 is success.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /**
     * The OpenSDK's BaseResp also carries transaction and openId fields.
     */
    public abstract int getType();
}
