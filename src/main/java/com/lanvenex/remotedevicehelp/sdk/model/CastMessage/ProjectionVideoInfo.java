/*
 * Video and playback fields sent in play and play control messages; toString renders them as JSON
 * with Gson.
 */
package com.lanvenex.remotedevicehelp.sdk.model.CastMessage;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ProjectionVideoInfo {
    public String vid = "";
    public String cid = "";
    public String vid_title = "";
    public String cid_title = "";
    public long start_time = 0;
    public long end_time = 0;
    public long pos = 0;
    public long history_time = 0;
    public int toushe = 0;
    public String from_platform = "";
    public String pid = "";
    public String pid_title = "";
    /**
     * defList and def have no default, so Gson omits them while they are null, unlike the string
     * and number fields.
     */
    public ArrayList<ProjectionPlayDef> defList;
    public ProjectionPlayDef def;

    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
