/*
 * Status report body with the same status fields as Msg (scene, phone, TV, video, volume, status
 * type, chosen clarity and clarity list, seq), but without op or direct_msg.
 */
package com.lanvenex.projection.wan.websocket.body.response;

import com.google.gson.annotations.SerializedName;
import com.lanvenex.projection.common.entity.ClarityInfo;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.TvInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;

import java.util.ArrayList;

public class ReportRes {

    public String type;
    public String scene;
    public PhoneInfo phone;
    public TvInfo tv;
    public VideoInfo video;
    public Volume volume;
    @SerializedName("status_type")
    public String statusType;
    public ClarityInfo clarity;//用户选择的清晰度
    @SerializedName("clarity_list")
    public ArrayList<ClarityInfo> clarityList;//影片所有的清晰度
    /**
     * Primitive long, so a report lacking seq reads as 0.
     */
    public long seq;

}
