/*
 * Control request body; when serialized with Gson, directMsg and deltaVolume are written as
 * direct_msg and delta_volume, and every other public field goes under its own name, with unset
 * ints and longs sent as 0.
 */
package com.lanvenex.projection.wan.https.body.request;

import com.google.gson.annotations.SerializedName;
import com.lanvenex.projection.common.entity.ClarityInfo;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.TvInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;

public class ControlReq {
    public String type;
    public String scene;
    public String op;
    public int offset;
    public ClarityInfo clarity;
    public Volume volume;
    @SerializedName("direct_msg")
    public String directMsg;
    @SerializedName("delta_volume")
    public int deltaVolume;
    public PhoneInfo phone;
    public TvInfo tv;
    public VideoInfo video;
    public long seq;
}
