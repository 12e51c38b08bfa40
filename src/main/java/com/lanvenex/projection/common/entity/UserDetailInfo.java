/*
 * Carries the signed-in user's identifiers, login credentials, profile and VIP flag as public
 * fields for Gson. @SerializedName maps accessToken and isVip to the keys access_token and is_vip.
 */
package com.lanvenex.projection.common.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDetailInfo implements Serializable {

    //	用户openid
    public String openid;

    //	用户 appid
    public String appid;

    //	用户uin
    public String uin;

    //	用户登录凭证
    public String skey;

    //	用户登录凭证
    @SerializedName("access_token")
    public String accessToken;

    //	用户登录类型
    public String type;

    //	用户头像
    public String avatar;

    //	用户昵称
    public String nick;

    //	是否vip
    @SerializedName("is_vip")
    public boolean isVip;

    public String vuserid;

    public String vusession;

    @Override
    public String toString() {
        // Gson writes every non-null field, credentials included, and always writes the primitive
        // isVip, even when it is false.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
