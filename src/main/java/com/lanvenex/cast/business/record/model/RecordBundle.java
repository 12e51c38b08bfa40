/*
 * Groups one value of each record payload type, and each field stays null until a caller assigns
 * it.
 */
package com.lanvenex.cast.business.record.model;

public class RecordBundle {
    public VideoInfo videoInfo;

    public TopicInfo topicInfo;

    public StarInfo starInfo;

    public TeamInfo teamInfo;

    public BxbkInfo bxbkInfo;

    public PgcInfo pgcInfo;
}
