/*
 * Holds a list of VideoInfo entries together with status, count and timing values for one list
 * response. errcode starts at -1 and viewFraq at 5. Every other int starts at zero, and timestamp
 * and videoList stay null until assigned.
 */
package com.lanvenex.cast.business.record.model;

import java.util.ArrayList;

public class VideoListResult {
    public int errcode;
    public String errmsg;

    public int uin;
    public String timestamp;
    public int total;
    public int viewLong;
    public int updateFlag;
    public int viewFraq;
    public int ret;

    public ArrayList<VideoInfo> videoList;

    public VideoListResult() {
        // A result that is never filled in keeps errcode -1 rather than 0.
        this.errcode = -1;
        this.errmsg = "";
        this.viewFraq = 5;
    }

    /**
     * Leaves out videoList, and several keys are spelled differently from the fields they print,
     * such as update_flag for updateFlag.
     */
    public String toString() {
        return "{errcode: " + errcode +
                ", errmsg: " + errmsg +
                ", uin: " + uin +
                ", timestamp: " + timestamp +
                ", total: " + total +
                ", viewlong: " + viewLong +
                ", update_flag: " + updateFlag +
                ", viewfraq: " + viewFraq +
                ", ret: " + ret + "}";
    }
}
