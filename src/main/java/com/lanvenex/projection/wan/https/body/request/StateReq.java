/*
 * State report body; when serialized with Gson, reportOp and pushOp are written as report_op and
 * push_op, and the other fields keep their names.
 */
package com.lanvenex.projection.wan.https.body.request;

import com.google.gson.annotations.SerializedName;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.TvInfo;

public class StateReq {
    public String type;
    public String scene;
    public PhoneInfo phone;
    public TvInfo tv;
    public long seq;
    @SerializedName("report_op")
    public String reportOp;
    @SerializedName("push_op")
    public String pushOp;
    public boolean recv;
    public boolean send;
}
