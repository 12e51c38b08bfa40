/*
 * Holds the uin, skey and appid fields of a uin-to-openid request body.
 */
package com.lanvenex.projection.wan.https.body.request;

public class UinToOpenidReq {
    public String type;
    public String scene;
    public String uin;
    public String skey;
    public String appid;
}
