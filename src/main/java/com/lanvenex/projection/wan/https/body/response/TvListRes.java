/*
 * Response of a tv_list call; Gson reads the TV array from the tv_list key into tvList.
 */
package com.lanvenex.projection.wan.https.body.response;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanvenex.projection.common.entity.TvInfo;
import com.lanvenex.projection.wan.websocket.entity.Result;

import java.util.ArrayList;

public class TvListRes {
    public String type;

    public Result result;

    @SerializedName("tv_list")
    public ArrayList<TvInfo> tvList;

    @Override
    public String toString() {
        // toString prints the object back out as Gson JSON.
        Gson gson = new Gson();

        return gson.toJson(this);
    }
}
