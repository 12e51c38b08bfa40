/*
 * Builds the JSON text of an acknowledgement request for the cast channel. build fills this
 * object's own fields and then serializes the object itself with Gson, so type, category, device
 * and recv_seqs become the JSON keys. The device part comes from the phone info held by PlayData
 * and from NetworkUtil's network addresses. The caller's list of received sequence numbers is
 * attached as given.
 */
package com.lanvenex.projection.wan.websocket.body.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanvenex.common.NetworkUtil;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.wan.websocket.entity.Device;
import com.lanvenex.projection.wan.websocket.entity.NetInfo;
import com.lanvenex.projection.wan.websocket.entity.UserInfo;

import java.util.ArrayList;

public class AckReq {

    public String type;
    public String category;
    public Device device;

    /**
     * 需要上报accept的seq列表
     */
    @SerializedName("recv_seqs")
    public ArrayList<Long> recvSeq;

    /**
     * Overwrites all four fields on each call. accept becomes type and noticeResList becomes
     * recv_seqs; a null list leaves that key out, since Gson skips null fields by default.
     */
    public String build(String accept, ArrayList<Long> noticeResList){

        type = accept;
        category = "cast";
        Device deviceReq = new Device();

        PhoneInfo mPhoneInfo =  PlayData.getInstance().getPhoneInfo();

        deviceReq.user = new UserInfo();
        if (mPhoneInfo != null) {
            deviceReq.id = mPhoneInfo.guid;
            // The user id depends on the login type: qq uses uin, while wx and ph use vuserid. An
            // unknown type or a blank id keeps the empty strings set by UserInfo's constructor.
            if(mPhoneInfo.user != null && !TextUtils.isEmpty(mPhoneInfo.user.type)){
                switch (mPhoneInfo.user.type){
                    case "qq":
                        if(!TextUtils.isEmpty(mPhoneInfo.user.uin)){
                            deviceReq.user.id = mPhoneInfo.user.uin;
                            deviceReq.user.type = mPhoneInfo.user.type;
                        }
                        break;
                    case "wx":
                    case "ph":
                        if(!TextUtils.isEmpty(mPhoneInfo.user.vuserid)){
                            deviceReq.user.id = mPhoneInfo.user.vuserid;
                            deviceReq.user.type = mPhoneInfo.user.type;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Without phone info the id is the empty string, so the id key is still sent.
            deviceReq.id = "";
        }

        deviceReq.type = "aphone";
        deviceReq.state = "online";

        NetInfo networkReq = new NetInfo();
        networkReq.wireMac = NetworkUtil.getEthernetMac();
        networkReq.wirelessMac = NetworkUtil.getWifiMac(SessionManager.getInstance().getContext());
        networkReq.wifiMac = NetworkUtil.getBssid(SessionManager.getInstance().getContext());
        deviceReq.network = networkReq;

        device = deviceReq;
        recvSeq = noticeResList;

        return new Gson().toJson(this);
    }
    
}
