/*
 * Describes the video being cast in a form that Gson can map to JSON and that can travel through a
 * Parcel. It holds ids and titles at several levels, duration, playback offset, the current and
 * available clarities, playback options, source, status and url. writeToParcel and the Parcel
 * constructor walk the fields in one fixed sequence with no field tags, so the two must always
 * change together. Clarity entries are themselves ClarityInfo parcelables.
 */
package com.lanvenex.projection.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoInfo implements Parcelable {
    /**
     * 当前影片cid
     */
    public String cid;

    /**
     * 当前影片cid_title
     */
    @SerializedName("cid_title")
    public String cidTitle;

    /**
     * 当前影片所属合集id
     */
    public String lid;

    /**
     * 当前影片所属合集lid_title
     */
    @SerializedName("lid_title")
    public String lidTitle;

    /**
     * 当前影片vid
     */
    public String vid;

    /**
     * 当前影片vid_title
     */
    @SerializedName("vid_title")
    public String vidTitle;

    /**
     * 资源id
     */
    public String pid;

    /**
     * 资源id_title
     */
    @SerializedName("pid_title")
    public String pidTitle;

    /**
     * 影片时长
     */
    public long duration;

    /**
     * 当前播放进度
     */
    public long offset;

    /**
     * 当前播放清晰度
     */
    public ClarityInfo clarity;

    /**
     * 用户可选影片清晰度列表
     */
    public ArrayList<ClarityInfo> clarityList;

    /**
     * 是否跳过片头片尾
     */
    @SerializedName("is_skip_op")
    public boolean isSkipOp;

    /**
     * 是否播放广告
     */
    @SerializedName("is_play_ad")
    public boolean isPlayAd;

    /**
     * 来源平台
     */
    @SerializedName("from_platform")
    public String fromPlatform;

    /**
     * 当前播放状态
     */
    public String status;

    /**
     * url
     */
    public String url;

    /**
     * Defaults to 0 and is parceled as an int between fromPlatform and status.
     */
    public int toushe = 0;

    public ArrayList<Integer> playright;

    @Override
    public String toString() {
        Gson gson = new Gson();
        // A new Gson is built on each call; it uses the @SerializedName keys such as cid_title and
        // omits null fields.
        return gson.toJson(this);
    }

    public VideoInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: eight strings, two longs, the clarity, the list, two
        // flag bytes, then fromPlatform, toushe, status and url.
        dest.writeString(this.cid);
        dest.writeString(this.cidTitle);
        dest.writeString(this.lid);
        dest.writeString(this.lidTitle);
        dest.writeString(this.vid);
        dest.writeString(this.vidTitle);
        dest.writeString(this.pid);
        dest.writeString(this.pidTitle);
        dest.writeLong(this.duration);
        dest.writeLong(this.offset);
        // writeParcelable records the class name before the contents, so a null clarity is written
        // as a null marker and is read back as null.
        dest.writeParcelable(this.clarity, flags);
        // writeTypedList writes a length followed by each element; a null list is written as
        // length -1, and createTypedArrayList returns null for it.
        dest.writeTypedList(this.clarityList);
        // Each boolean travels as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.isSkipOp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlayAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.fromPlatform);
        dest.writeInt(this.toushe);
        dest.writeString(this.status);
        dest.writeString(this.url);
    }

    protected VideoInfo(Parcel in) {
        this.cid = in.readString();
        this.cidTitle = in.readString();
        this.lid = in.readString();
        this.lidTitle = in.readString();
        this.vid = in.readString();
        this.vidTitle = in.readString();
        this.pid = in.readString();
        this.pidTitle = in.readString();
        this.duration = in.readLong();
        this.offset = in.readLong();
        // Uses ClarityInfo's class loader so the class name recorded by writeParcelable can be
        // resolved to its CREATOR.
        this.clarity = in.readParcelable(ClarityInfo.class.getClassLoader());
        this.clarityList = in.createTypedArrayList(ClarityInfo.CREATOR);
        this.isSkipOp = in.readByte() != 0;
        this.isPlayAd = in.readByte() != 0;
        this.fromPlatform = in.readString();
        this.toushe = in.readInt();
        this.status = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
