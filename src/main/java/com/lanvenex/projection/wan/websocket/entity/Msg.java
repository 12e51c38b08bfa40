/*
 * Payload carried by MsgRes: message type and scene, the phone, TV, video and volume status, the
 * chosen clarity and clarity list, an op string, a direct message and a status seq.
 */
package com.lanvenex.projection.wan.websocket.entity;

import com.google.gson.annotations.SerializedName;
import com.lanvenex.projection.common.entity.ClarityInfo;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.TvInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;

import java.util.ArrayList;

public class Msg {

    /**
     * 消息类型
     */
    public String type;

    /**
     * 消息场景
     */
    public String scene;

    /**
     * 状态数据
     */
    public PhoneInfo phone;

    public TvInfo tv;

    public VideoInfo video;

    public Volume volume;

    /**
     * The JSON uses snake_case keys here and for clarity_list and direct_msg, so these annotations
     * must stay if the fields are renamed.
     */
    @SerializedName("status_type")
    public String statusType;

    /**
     * 清晰度,单选
     */
    public ClarityInfo clarity;

    /**
     * 清晰度列表
     */
    @SerializedName("clarity_list")
    public ArrayList<ClarityInfo> clarityList;//影片所有的清晰度

    /**
     * 操作类型
     */
    public String op;

    /**
     * 传递消息
     */
    @SerializedName("direct_msg")
    public String directMsg;

    /**
     * 状态seq
     */
    public long seq;
}
