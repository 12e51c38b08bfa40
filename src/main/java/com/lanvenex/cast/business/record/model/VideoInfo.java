/*
 * Holds one video or cover entry as a JCE struct with forty-one serialized fields plus a hash_id
 * used as a local identity. The no-argument constructor fills in defaults, and the full
 * constructor takes every field including hash_id. The two-argument constructor derives hash_id
 * from the cover id or, when that is empty, from the video id. copy builds a reduced clone through
 * the two-argument constructor. writeTo encodes the fields under tags 0 to 40 in declaration order
 * and leaves out null references and zero ints.
 */
package com.lanvenex.cast.business.record.model;

import android.text.TextUtils;

import androidx.annotation.Keep;
import com.lanvenex.cast.business.video.model.OttTagImage;
import com.lanvenex.cast.business.video.model.SquareTag;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Keep stops code shrinking from removing or renaming this class and its members, so the public
 * field and accessor names survive in release builds.
 */
@Keep
public final class VideoInfo extends JceStruct {
    /**
     * Every constructor starts string fields at "" and int fields at 0. writeTo's null and zero
     * checks therefore skip a field only when a caller sets it to null or leaves an int at zero.
     */
    public String columnid;
    public String c_cover_id;
    public String c_title;
    public String c_second_title;
    public String tv_imgtag;
    public String c_outsite_episode;
    public String c_pic3_url;
    public String c_publish_date;
    public String c_ep_num;
    public String c_pic_url;
    public String c_type;
    public String v_vid;
    public String v_title;
    public String v_imgtag;
    public String v_tl;
    public String v_time;
    public int iHD;
    public int viewTime;
    public int otype;
    public String redpoint;
    public int operate;
    public String c_episode;
    public int iSubType;
    public String pid;
    public String c_timelong;
    public String matchid;
    public String competitionid;
    public String cateid;
    public int sort;
    public String topic_id;
    /**
     * Both tag lists start as null rather than empty and are held by reference, so writeTo omits
     * tags 30 and 31 until a list is set.
     */
    public ArrayList<SquareTag> squareTags;
    public ArrayList<OttTagImage> ottTags;
    public int view_vid_long;
    public int datetime;
    public String episode_updated;
    public String score;
    public int isChildMode;
    public int head_time;
    public int tail_time;
    public int drm;
    public int positive_trailer;
    static ArrayList<SquareTag> cache_squareTags;
    static ArrayList<OttTagImage> cache_ottTags;
    /**
     * hash_id is boxed and is never written by writeTo. The no-argument constructor leaves it
     * null, the two-argument constructor derives it from an id's hash code, and the full
     * constructor stores whatever it is given.
     */
    public Long hash_id;

    /**
     * Yields an entry with every serialized field at its default and hash_id still null, so code
     * that reads getHash_id needs setHash_id to have been called first.
     */
    public VideoInfo() {
        this.columnid = "";
        this.c_cover_id = "";
        this.c_title = "";
        this.c_second_title = "";
        this.tv_imgtag = "";
        this.c_outsite_episode = "";
        this.c_pic3_url = "";
        this.c_publish_date = "";
        this.c_ep_num = "";
        this.c_pic_url = "";
        this.c_type = "";
        this.v_vid = "";
        this.v_title = "";
        this.v_imgtag = "";
        this.v_tl = "";
        this.v_time = "";
        this.iHD = 0;
        this.viewTime = 0;
        this.otype = 0;
        this.redpoint = "";
        this.operate = 0;
        this.c_episode = "";
        this.iSubType = 0;
        this.pid = "";
        this.c_timelong = "";
        this.matchid = "";
        this.competitionid = "";
        this.cateid = "";
        this.sort = 0;
        this.topic_id = "";
        this.squareTags = null;
        this.ottTags = null;
        this.view_vid_long = 0;
        this.datetime = 0;
        this.episode_updated = "";
        this.score = "";
        this.isChildMode = 0;
        this.head_time = 0;
        this.tail_time = 0;
        this.drm = 0;
        this.positive_trailer = 0;
    }

    public String getCateid() {
        return this.cateid;
    }

    public int getSort() {
        return this.sort;
    }

    public int getIsChildMode() {
        return this.isChildMode;
    }

    public String getTopic_id() {
        return this.topic_id;
    }

    public int getHead_time() {
        return this.head_time;
    }

    public int getTail_time() {
        return this.tail_time;
    }

    /**
     * Returns the stored list itself, possibly null, so changes made through the result affect
     * this entry and its next writeTo.
     */
    public ArrayList<SquareTag> getSquareTags() {
        return this.squareTags;
    }

    public int getDatetime() {
        return this.datetime;
    }

    public ArrayList<OttTagImage> getOttTags() {
        return this.ottTags;
    }

    public int getView_vid_long() {
        return this.view_vid_long;
    }

    public int getDrm() {
        return this.drm;
    }

    public int getPositive_trailer() {
        return this.positive_trailer;
    }

    public String getC_timelong() {
        return this.c_timelong;
    }

    public String getEpisode_updated() {
        return this.episode_updated;
    }

    public String getTv_imgtag() {
        return this.tv_imgtag;
    }

    public String getColumnid() {
        return this.columnid;
    }

    public String getC_title() {
        return this.c_title;
    }

    public String getC_cover_id() {
        return this.c_cover_id;
    }

    public String getV_title() {
        return this.v_title;
    }

    public String getV_tl() {
        return this.v_tl;
    }

    public String getV_vid() {
        return this.v_vid;
    }

    public String getV_imgtag() {
        return this.v_imgtag;
    }

    public String getRedpoint() {
        return this.redpoint;
    }

    public String getC_ep_num() {
        return this.c_ep_num;
    }

    public int getISubType() {
        return this.iSubType;
    }

    public String getPid() {
        return this.pid;
    }

    public int getOperate() {
        return this.operate;
    }

    public String getC_episode() {
        return this.c_episode;
    }

    public String getC_pic3_url() {
        return this.c_pic3_url;
    }

    public String getC_outsite_episode() {
        return this.c_outsite_episode;
    }

    public String getC_second_title() {
        return this.c_second_title;
    }

    public String getScore() {
        return this.score;
    }

    public String getV_time() {
        return this.v_time;
    }

    public int getIHD() {
        return this.iHD;
    }

    @Override
    public void readFrom(JceInputStream input) {
        input.readString(0, false);
        throw new NullPointerException();
    }

    public int getOtype() {
        return this.otype;
    }

    public int getViewTime() {
        return this.viewTime;
    }

    public String getC_pic_url() {
        return this.c_pic_url;
    }

    public String getC_type() {
        return this.c_type;
    }

    public String getMatchid() {
        return this.matchid;
    }

    public String getC_publish_date() {
        return this.c_publish_date;
    }

    /**
     * Setters store their argument as given with no null check. A null string set through one of
     * them makes writeTo skip that field's tag.
     */
    public void setCateid(String cateid) {
        this.cateid = cateid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setIsChildMode(int isChildMode) {
        this.isChildMode = isChildMode;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public void setHead_time(int head_time) {
        this.head_time = head_time;
    }

    public void setTail_time(int tail_time) {
        this.tail_time = tail_time;
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list show up in the next
     * writeTo.
     */
    public void setSquareTags(ArrayList<SquareTag> squareTags) {
        this.squareTags = squareTags;
    }

    public void setDatetime(int datetime) {
        this.datetime = datetime;
    }

    public void setOttTags(ArrayList<OttTagImage> ottTags) {
        this.ottTags = ottTags;
    }

    public void setView_vid_long(int view_vid_long) {
        this.view_vid_long = view_vid_long;
    }

    public void setDrm(int drm) {
        this.drm = drm;
    }

    public void setPositive_trailer(int positive_trailer) {
        this.positive_trailer = positive_trailer;
    }

    public void setC_timelong(String c_timelong) {
        this.c_timelong = c_timelong;
    }

    public void setEpisode_updated(String episode_updated) {
        this.episode_updated = episode_updated;
    }

    public void setTv_imgtag(String tv_imgtag) {
        this.tv_imgtag = tv_imgtag;
    }

    public void setColumnid(String columnid) {
        this.columnid = columnid;
    }

    public void setC_title(String c_title) {
        this.c_title = c_title;
    }

    /**
     * Changes only the id field. hash_id keeps the value derived at construction unless setHash_id
     * is called as well.
     */
    public void setC_cover_id(String c_cover_id) {
        this.c_cover_id = c_cover_id;
    }

    public void setV_title(String v_title) {
        this.v_title = v_title;
    }

    public void setV_tl(String v_tl) {
        this.v_tl = v_tl;
    }

    /**
     * As with the cover id, hash_id is not recomputed when the video id changes.
     */
    public void setV_vid(String v_vid) {
        this.v_vid = v_vid;
    }

    public void setV_imgtag(String v_imgtag) {
        this.v_imgtag = v_imgtag;
    }

    public void setRedpoint(String redpoint) {
        this.redpoint = redpoint;
    }

    public void setC_ep_num(String c_ep_num) {
        this.c_ep_num = c_ep_num;
    }

    public void setISubType(int iSubType) {
        this.iSubType = iSubType;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public void setC_episode(String c_episode) {
        this.c_episode = c_episode;
    }

    public void setC_pic3_url(String c_pic3_url) {
        this.c_pic3_url = c_pic3_url;
    }

    public void setC_outsite_episode(String c_outsite_episode) {
        this.c_outsite_episode = c_outsite_episode;
    }

    public void setC_second_title(String c_second_title) {
        this.c_second_title = c_second_title;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setV_time(String v_time) {
        this.v_time = v_time;
    }

    public void setIHD(int iHD) {
        this.iHD = iHD;
    }

    public void setOtype(int otype) {
        this.otype = otype;
    }

    public void setViewTime(int viewTime) {
        this.viewTime = viewTime;
    }

    public void setC_pic_url(String c_pic_url) {
        this.c_pic_url = c_pic_url;
    }

    public void setC_type(String c_type) {
        this.c_type = c_type;
    }

    public void setMatchid(String matchid) {
        this.matchid = matchid;
    }

    public void setCompetitionid(String competitionid) {
        this.competitionid = competitionid;
    }

    public String getCompetitionid() {
        return this.competitionid;
    }

    public void setC_publish_date(String c_publish_date) {
        this.c_publish_date = c_publish_date;
    }

    /**
     * Null for entries built with the no-argument constructor unless setHash_id has been called.
     */
    public Long getHash_id() {
        return this.hash_id;
    }

    /**
     * Replaces the derived or passed-in value outright. Nothing here checks that it still matches
     * c_cover_id or v_vid.
     */
    public void setHash_id(Long hash_id) {
        this.hash_id = hash_id;
    }

    /**
     * Each field goes out under a fixed tag equal to its position in the declaration order, from
     * columnid at 0 to positive_trailer at 40. The write calls run in ascending tag order, and
     * hash_id and the static caches are never written. Readers decode by tag, so renumbering or
     * reusing a tag changes how encoded entries are read back.
     */
    @Override
    public void writeTo(JceOutputStream output) {
        // Tags 0 to 15 are the first sixteen string fields. Each is skipped only when null, so an
        // empty string still produces its tag.
        if (this.columnid != null) {
            output.write(this.columnid, 0);
        }
        if (this.c_cover_id != null) {
            output.write(this.c_cover_id, 1);
        }
        if (this.c_title != null) {
            output.write(this.c_title, 2);
        }
        if (this.c_second_title != null) {
            output.write(this.c_second_title, 3);
        }
        if (this.tv_imgtag != null) {
            output.write(this.tv_imgtag, 4);
        }
        if (this.c_outsite_episode != null) {
            output.write(this.c_outsite_episode, 5);
        }
        if (this.c_pic3_url != null) {
            output.write(this.c_pic3_url, 6);
        }
        if (this.c_publish_date != null) {
            output.write(this.c_publish_date, 7);
        }
        if (this.c_ep_num != null) {
            output.write(this.c_ep_num, 8);
        }
        if (this.c_pic_url != null) {
            output.write(this.c_pic_url, 9);
        }
        if (this.c_type != null) {
            output.write(this.c_type, 10);
        }
        if (this.v_vid != null) {
            output.write(this.v_vid, 11);
        }
        if (this.v_title != null) {
            output.write(this.v_title, 12);
        }
        if (this.v_imgtag != null) {
            output.write(this.v_imgtag, 13);
        }
        if (this.v_tl != null) {
            output.write(this.v_tl, 14);
        }
        if (this.v_time != null) {
            output.write(this.v_time, 15);
        }
        // Int fields such as iHD, viewTime and otype count zero as unset and produce no tag.
        if (this.iHD != 0) {
            output.write(this.iHD, 16);
        }
        if (this.viewTime != 0) {
            output.write(this.viewTime, 17);
        }
        if (this.otype != 0) {
            output.write(this.otype, 18);
        }
        // From here on, strings and ints alternate, and each field follows the rule for its type:
        // strings are skipped on null, ints on zero.
        if (this.redpoint != null) {
            output.write(this.redpoint, 19);
        }
        if (this.operate != 0) {
            output.write(this.operate, 20);
        }
        if (this.c_episode != null) {
            output.write(this.c_episode, 21);
        }
        if (this.iSubType != 0) {
            output.write(this.iSubType, 22);
        }
        if (this.pid != null) {
            output.write(this.pid, 23);
        }
        if (this.c_timelong != null) {
            output.write(this.c_timelong, 24);
        }
        if (this.matchid != null) {
            output.write(this.matchid, 25);
        }
        if (this.competitionid != null) {
            output.write(this.competitionid, 26);
        }
        if (this.cateid != null) {
            output.write(this.cateid, 27);
        }
        if (this.sort != 0) {
            output.write(this.sort, 28);
        }
        if (this.topic_id != null) {
            output.write(this.topic_id, 29);
        }
        // A null list writes nothing, while an empty list is still written under its tag.
        if (this.squareTags != null) {
            output.write(this.squareTags, 30);
        }
        if (this.ottTags != null) {
            output.write(this.ottTags, 31);
        }
        // The remaining ints and strings through tag 40 follow the same rules, and
        // positive_trailer under tag 40 is the last value written.
        if (this.view_vid_long != 0) {
            output.write(this.view_vid_long, 32);
        }
        if (this.datetime != 0) {
            output.write(this.datetime, 33);
        }
        if (this.episode_updated != null) {
            output.write(this.episode_updated, 34);
        }
        if (this.score != null) {
            output.write(this.score, 35);
        }
        if (this.isChildMode != 0) {
            output.write(this.isChildMode, 36);
        }
        if (this.head_time != 0) {
            output.write(this.head_time, 37);
        }
        if (this.tail_time != 0) {
            output.write(this.tail_time, 38);
        }
        if (this.drm != 0) {
            output.write(this.drm, 39);
        }
        if (this.positive_trailer != 0) {
            output.write(this.positive_trailer, 40);
        }
    }

    /**
     * Resets every field to its default and then assigns each argument, so the result matches the
     * arguments exactly, nulls included. hash_id is stored as passed and not derived from the ids.
     * A null string argument means writeTo later skips that field's tag.
     */
    public VideoInfo(Long hash_id, String columnid, String c_cover_id, String c_title, String c_second_title, String tv_imgtag, String c_outsite_episode, String c_pic3_url, String c_publish_date, String c_ep_num, String c_pic_url, String c_type, String v_vid, String v_title, String v_imgtag, String v_tl, String v_time, int iHD, int viewTime, int otype, String redpoint, int operate, String c_episode, int iSubType, String pid, String c_timelong, String matchid, String competitionid, String cateid, int sort, String topic_id, ArrayList<SquareTag> squareTags, ArrayList<OttTagImage> ottTags, int view_vid_long, int datetime, String episode_updated, String score, int isChildMode, int head_time, int tail_time, int drm, int positive_trailer) {
        this.columnid = "";
        this.c_cover_id = "";
        this.c_title = "";
        this.c_second_title = "";
        this.tv_imgtag = "";
        this.c_outsite_episode = "";
        this.c_pic3_url = "";
        this.c_publish_date = "";
        this.c_ep_num = "";
        this.c_pic_url = "";
        this.c_type = "";
        this.v_vid = "";
        this.v_title = "";
        this.v_imgtag = "";
        this.v_tl = "";
        this.v_time = "";
        this.iHD = 0;
        this.viewTime = 0;
        this.otype = 0;
        this.redpoint = "";
        this.operate = 0;
        this.c_episode = "";
        this.iSubType = 0;
        this.pid = "";
        this.c_timelong = "";
        this.matchid = "";
        this.competitionid = "";
        this.cateid = "";
        this.sort = 0;
        this.topic_id = "";
        this.squareTags = null;
        this.ottTags = null;
        this.view_vid_long = 0;
        this.datetime = 0;
        this.episode_updated = "";
        this.score = "";
        this.isChildMode = 0;
        this.head_time = 0;
        this.tail_time = 0;
        this.drm = 0;
        this.positive_trailer = 0;
        this.hash_id = hash_id;
        this.columnid = columnid;
        this.c_cover_id = c_cover_id;
        this.c_title = c_title;
        this.c_second_title = c_second_title;
        this.tv_imgtag = tv_imgtag;
        this.c_outsite_episode = c_outsite_episode;
        this.c_pic3_url = c_pic3_url;
        this.c_publish_date = c_publish_date;
        this.c_ep_num = c_ep_num;
        this.c_pic_url = c_pic_url;
        this.c_type = c_type;
        this.v_vid = v_vid;
        this.v_title = v_title;
        this.v_imgtag = v_imgtag;
        this.v_tl = v_tl;
        this.v_time = v_time;
        this.iHD = iHD;
        this.viewTime = viewTime;
        this.otype = otype;
        this.redpoint = redpoint;
        this.operate = operate;
        this.c_episode = c_episode;
        this.iSubType = iSubType;
        this.pid = pid;
        this.c_timelong = c_timelong;
        this.matchid = matchid;
        this.competitionid = competitionid;
        this.cateid = cateid;
        this.sort = sort;
        this.topic_id = topic_id;
        this.squareTags = squareTags;
        this.ottTags = ottTags;
        this.view_vid_long = view_vid_long;
        this.datetime = datetime;
        this.episode_updated = episode_updated;
        this.score = score;
        this.isChildMode = isChildMode;
        this.head_time = head_time;
        this.tail_time = tail_time;
        this.drm = drm;
        this.positive_trailer = positive_trailer;
    }

    /**
     * Builds the clone through the two-argument constructor, so hash_id is recomputed from
     * c_cover_id and v_vid rather than copied. Only the fields assigned below carry over.
     * viewTime, redpoint, the image and episode fields, the tag lists, score, sort and the other
     * unlisted fields stay at their defaults.
     */
    public VideoInfo copy() {
        VideoInfo videoInfo = new VideoInfo(this.c_cover_id, this.v_vid);
        videoInfo.c_title = this.c_title;
        videoInfo.c_second_title = this.c_second_title;
        videoInfo.v_time = this.v_time;
        videoInfo.v_tl = this.v_tl;
        videoInfo.c_type = this.c_type;
        videoInfo.v_title = this.v_title;
        videoInfo.iSubType = this.iSubType;
        videoInfo.competitionid = this.competitionid;
        videoInfo.matchid = this.matchid;
        videoInfo.cateid = this.cateid;
        videoInfo.pid = this.pid;
        // otype is set to 0 rather than copied, so writeTo leaves tag 18 out of the clone.
        videoInfo.otype = 0;
        videoInfo.head_time = this.head_time;
        videoInfo.tail_time = this.tail_time;
        videoInfo.drm = this.drm;
        videoInfo.positive_trailer = this.positive_trailer;
        return videoInfo;
    }

    /**
     * Sets every field to its default, stores the two ids, and derives hash_id from the cover id
     * when it is non-empty, otherwise from the video id. For example, c_cover_id "" and v_vid "ab"
     * give "ab".hashCode() = 97*31 + 98 = 3105, so hash_id is 3105. The value is a String hash
     * code widened to long, so it stays within int range, can be negative, and can be the same for
     * different ids.
     */
    public VideoInfo(String c_cover_id, String v_vid) {
        this.columnid = "";
        this.c_cover_id = "";
        this.c_title = "";
        this.c_second_title = "";
        this.tv_imgtag = "";
        this.c_outsite_episode = "";
        this.c_pic3_url = "";
        this.c_publish_date = "";
        this.c_ep_num = "";
        this.c_pic_url = "";
        this.c_type = "";
        this.v_vid = "";
        this.v_title = "";
        this.v_imgtag = "";
        this.v_tl = "";
        this.v_time = "";
        this.iHD = 0;
        this.viewTime = 0;
        this.otype = 0;
        this.redpoint = "";
        this.operate = 0;
        this.c_episode = "";
        this.iSubType = 0;
        this.pid = "";
        this.c_timelong = "";
        this.matchid = "";
        this.competitionid = "";
        this.cateid = "";
        this.sort = 0;
        this.topic_id = "";
        this.squareTags = null;
        this.ottTags = null;
        this.view_vid_long = 0;
        this.datetime = 0;
        this.episode_updated = "";
        this.score = "";
        this.isChildMode = 0;
        this.head_time = 0;
        this.tail_time = 0;
        this.drm = 0;
        this.positive_trailer = 0;
        this.c_cover_id = c_cover_id;
        this.v_vid = v_vid;
        // TextUtils.isEmpty treats null and "" alike, so a null cover id also falls through to
        // v_vid. In that case v_vid must be non-null, or the hashCode call throws.
        if (!TextUtils.isEmpty(c_cover_id)) {
            this.hash_id = Long.valueOf(c_cover_id.hashCode());
        } else {
            this.hash_id = Long.valueOf(v_vid.hashCode());
        }
    }

    /**
     * Shows only hash_id, the two ids, the two titles, v_tl and the three time fields. The int
     * values are quoted like strings, and the tag lists do not appear.
     */
    public String toString() {
        return "VideoInfo{hash_id=" + this.hash_id + ", c_cover_id='" + this.c_cover_id + "', c_title='" + this.c_title + "', v_vid='" + this.v_vid + "', v_title='" + this.v_title + "', v_tl='" + this.v_tl + "', viewTime='" + this.viewTime + "', head_time='" + this.head_time + "', tail_time='" + this.tail_time + "'}";
    }
}
