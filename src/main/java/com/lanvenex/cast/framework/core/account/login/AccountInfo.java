/*
 * Holds one account's profile, credentials, expiry flag and membership list as a mutable bean.
 * Every string field starts as an empty string, and the list starts empty, so a fresh instance
 * needs no null checks. Fields are package-private, so callbacks in this package write them
 * directly: the refresh callback overwrites token, vuserid and vusession and clears expired
 * without using the setters. Code in other packages uses the accessors. AccountStorage persists an
 * instance and returns it as the current account.
 */
package com.lanvenex.cast.framework.core.account.login;

import java.util.ArrayList;
import java.util.List;

public final class AccountInfo {
    String accessToken = "";
    String appid = "";
    String headPicUrl = "";
    String ktLicenseAccount = "";
    String ktLogin = "";
    String ktNickname = "";
    String ktUserid = "";
    String licenseAccount = "";
    String licenseOwner = "";
    String mainLogin = "";
    String nick = "";
    String oauthConsumerKey = "";
    String openid = "";
    String phone = "";
    String vuserid = "";
    String vusession = "";
    /**
     * A successful refresh sets this to false. While it is true, a refresh rewrites the
     * credentials even when they already match the server's values.
     */
    boolean expired = false;
    String sessionTicket = "";
    /**
     * getVipList returns this live list, not a copy, so callers that add to it change the
     * account's state.
     */
    List<VipInfo> vipList = new ArrayList<>();

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getAppid() {
        return this.appid;
    }

    public String getHeadPicUrl() {
        return this.headPicUrl;
    }

    public void setKtLicenseAccount(String ktLicenseAccount) {
        this.ktLicenseAccount = ktLicenseAccount;
    }

    public String getKtLicenseAccount() {
        return this.ktLicenseAccount;
    }

    public String getKtLogin() {
        return this.ktLogin;
    }

    public String getKtNickname() {
        return this.ktNickname;
    }

    public String getKtUserid() {
        return this.ktUserid;
    }

    public String getLicenseAccount() {
        return this.licenseAccount;
    }

    public String getLicenseOwner() {
        return this.licenseOwner;
    }

    public String getMainLogin() {
        return this.mainLogin;
    }

    public String getNick() {
        return this.nick;
    }

    public String getOauthConsumerKey() {
        return this.oauthConsumerKey;
    }

    public String getOpenid() {
        return this.openid;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setSessionTicket(String sessionTicket) {
        this.sessionTicket = sessionTicket;
    }

    public String getVuserid() {
        return this.vuserid;
    }

    public void setVuserid(String vuserid) {
        this.vuserid = vuserid;
    }

    public void setVusession(String vusession) {
        this.vusession = vusession;
    }

    public String getVusession() {
        return this.vusession;
    }

    public String getSessionTicket() {
        return this.sessionTicket;
    }

    public List<VipInfo> getVipList() {
        return this.vipList;
    }

    /**
     * Returns the same field as isExpired, so the two accessors can never disagree.
     */
    public boolean isExpiredStatus() {
        return this.expired;
    }

    /**
     * The vip list and the session ticket are left out of this text, and every other field except
     * token and session prints as stored.
     */
    @Override
    public String toString() {
        // token and session values are masked so they never reach the logs
        return "AccountInfo{accessToken='***', appid='" + this.appid + "', headPicUrl='" + this.headPicUrl + "', ktLicenseAccount='" + this.ktLicenseAccount + "', ktLogin='" + this.ktLogin + "', ktNickname='" + this.ktNickname + "', ktUserid='" + this.ktUserid + "', licenseAccount='" + this.licenseAccount + "', licenseOwner='" + this.licenseOwner + "', mainLogin='" + this.mainLogin + "', nick='" + this.nick + "', oauthConsumerKey='" + this.oauthConsumerKey + "', openid='" + this.openid + "', phone='" + this.phone + "', vuserid='" + this.vuserid + "', vusession='***', isExpired=" + this.expired + '}';
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setHeadPicUrl(String headPicUrl) {
        this.headPicUrl = headPicUrl;
    }

    public boolean isExpired() {
        return this.expired;
    }

    public void setKtLogin(String ktLogin) {
        this.ktLogin = ktLogin;
    }

    public void setKtNickname(String ktNickname) {
        this.ktNickname = ktNickname;
    }

    public void setKtUserid(String ktUserid) {
        this.ktUserid = ktUserid;
    }

    public void setLicenseAccount(String licenseAccount) {
        this.licenseAccount = licenseAccount;
    }

    public void setLicenseOwner(String licenseOwner) {
        this.licenseOwner = licenseOwner;
    }

    public void setMainLogin(String mainLogin) {
        this.mainLogin = mainLogin;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setOauthConsumerKey(String oauthConsumerKey) {
        this.oauthConsumerKey = oauthConsumerKey;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    /**
     * Stores the given reference as is; passing null replaces the empty default, and getVipList
     * then returns null.
     */
    public void setVipList(List<VipInfo> vipList) {
        this.vipList = vipList;
    }
}
