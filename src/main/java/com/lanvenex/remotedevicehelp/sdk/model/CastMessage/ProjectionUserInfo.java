/*
 * User account and session fields sent inside a CastPlayMessage; every field starts as an empty
 * string, so Gson writes each key even when it is unset.
 */
package com.lanvenex.remotedevicehelp.sdk.model.CastMessage;

import com.google.gson.Gson;

public class ProjectionUserInfo {
    public String ph_guid = "";
    public String appid = "";
    public String kt_login = "";
    public String kt_license_account = "";
    public String kt_nick_name = "";// 昵称
    public String kt_userid = "";// 用户Id
    public String license_account = "";
    public String license_owner = "";
    public String main_login = "";
    public String openid = "";
    public String nick = "";
    public String face = "";// 头像
    public String access_token = "";
    public String vuserid = "";
    public String vusession = "";
    public String oauth_consumer_key = "";

    @Override
    public String toString() {
        // A new Gson per call renders the fields as one flat JSON object.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
