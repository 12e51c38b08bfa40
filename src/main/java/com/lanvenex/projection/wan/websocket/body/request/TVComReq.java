/*
 * Builds the JSON text of a cast command request, such as a bind, that describes this phone. It
 * fills its own fields and serializes itself with Gson. The device entry carries the phone's id
 * and login from PlayData, the network addresses from NetworkUtil and the tag list from
 * TagManager. The device-building steps match AckReq's, with tags and retry_count in place of the
 * received sequence list.
 */
package com.lanvenex.projection.wan.websocket.body.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanvenex.common.NetworkUtil;
import com.lanvenex.projection.b.session.PlayData;
import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.manager.TagManager;
import com.lanvenex.projection.wan.websocket.entity.Device;
import com.lanvenex.projection.wan.websocket.entity.NetInfo;
import com.lanvenex.projection.wan.websocket.entity.UserInfo;

public class TVComReq {

    public String type;
    public String category;
    public Device device;
    @SerializedName("retry_count")
    public int retryCount;

    /**
     * accept must not be null, since equals is called on it below; it also becomes the type field.
     */
    public String build(String accept, int retryCount){

        type = accept;
        category = "cast";

        PhoneInfo mPhoneInfo =  PlayData.getInstance().getPhoneInfo();
        device = new Device();
        device.user = new UserInfo();
        if (mPhoneInfo != null) {
            device.id = mPhoneInfo.guid;
            if(mPhoneInfo.user != null && !TextUtils.isEmpty(mPhoneInfo.user.type)){
                switch (mPhoneInfo.user.type){
                    case "qq":
                        if(!TextUtils.isEmpty(mPhoneInfo.user.uin)){
                            device.user.id = mPhoneInfo.user.uin;
                            device.user.type = mPhoneInfo.user.type;
                        }
                        break;
                    case "wx":
                    case "ph":
                        if(!TextUtils.isEmpty(mPhoneInfo.user.vuserid)){
                            device.user.id = mPhoneInfo.user.vuserid;
                            device.user.type = mPhoneInfo.user.type;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            device.id = "";
        }
        
        // Only a bind request copies the retry count. Other types keep the field's current value,
        // which is 0 on a new object, and because the field is a primitive int Gson still writes
        // retry_count.
        if(accept.equals("bind")){
            this.retryCount = retryCount;
        }

        device.type = "aphone";
        device.state = "online";

        NetInfo networkReq = new NetInfo();
        networkReq.wireMac = NetworkUtil.getEthernetMac();
        networkReq.wirelessMac = NetworkUtil.getWifiMac(SessionManager.getInstance().getContext());
        networkReq.wifiMac = NetworkUtil.getBssid(SessionManager.getInstance().getContext());

        device.network = networkReq;
        // Tags are attached here; the ack builder leaves them null.
        device.tags = TagManager.getInstance().getTags();

        return new Gson().toJson(this);
    }
    
}
