/*
 * Holds one video's fields, including lists of OttTagImage and SquareTag entries, and formats part
 * of them as a brace-wrapped string for logs.
 */
package com.lanvenex.cast.business.video.model;

import java.util.ArrayList;

/**
 * Plain holder of video fields; toString leaves out the picture, publish date and second title
 * fields.
 */
public class VideoInfo2 {
    public String coverId;
    public String title;
    public int type;
    public String desc;
    public int score;
    public String newPicVt;
    public String newPicHz;
    public String publishDate;
    public String secondTitle;
    public String episodeUpdated;
    public ArrayList<OttTagImage> ottTags;
    public ArrayList<SquareTag> squareTags;

    @Override
    public String toString() {
        // Labels use snake_case; a null string prints as "null", while a null list prints as
        // nothing, giving for example "ott_tags: , square_tags: ".
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("cover_id: ");
        sb.append(this.coverId);
        sb.append(", title: ");
        sb.append(this.title);
        sb.append(", type: ");
        sb.append(this.type);
        sb.append(", desc: ");
        sb.append(this.desc);
        sb.append(", score: ");
        sb.append(this.score);
        sb.append(", episode_updated: ");
        sb.append(this.episodeUpdated);
        sb.append(", ott_tags: ");
        ArrayList<OttTagImage> arrayList = this.ottTags;
        sb.append(arrayList != null ? arrayList.toString() : "");
        sb.append(", square_tags: ");
        ArrayList<SquareTag> arrayList2 = this.squareTags;
        sb.append(arrayList2 != null ? arrayList2.toString() : "");
        sb.append("}");
        return sb.toString();
    }
}
