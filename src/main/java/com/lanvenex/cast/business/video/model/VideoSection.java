/*
 * Plain holder for one section entry: video id, picture URL, title, subtitle, bottom tags and a
 * map of extra fields.
 */
package com.lanvenex.cast.business.video.model;

import com.lanvenex.cast.business.record.model.BottomTag;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoSection {
    public HashMap<String, Object> extendFields;
    public String vid;
    public String picUrl;
    public ArrayList<BottomTag> bottomTags;
    public String title;
    public String subTitle;
}
