/*
 * Wraps a device description together with two integer codes, the search type and the link type,
 * so the wrapper can travel through a Parcel, through Java serialization or as a JSON object. The
 * device is any JsonEntity, and its id and name are read from it on every call rather than stored
 * here. Parceling writes the device first and then the two ints, and the Parcel constructor reads
 * them back in that order.
 */
package com.lanvenex.projection.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvenex.common.JsonEntity;
import com.lanvenex.projection.api.entity.DlnaDeviceInfo;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于描述DLNA和短连接设备信息
 * 支持序列化
 */
public class DeviceWrapper implements Parcelable, Serializable {

    /**
     * 设备信息（DeviceInfo或DlnaDeviceInfo）
     */
    private JsonEntity deviceInfo;
    /**
     * 扫描类型
     */
    private int searchType;
    /**
     * 连接类型
     */
    private int linkType;

    /**
     * 构造方法
     */
    public DeviceWrapper(int searchType, int linkType, JsonEntity deviceInfo) {
        this.searchType = searchType;
        this.linkType = linkType;
        this.deviceInfo = deviceInfo;
    }

    public JsonEntity getDevice() {
        return deviceInfo;
    }

    /**
     * 获取设备Id
     */
    public String getId() {
        // Delegates to the wrapped entity, so a wrapper built with a null device throws
        // NullPointerException here and in getName.
        return deviceInfo.getId();
    }

    /**
     * 获取连接类型
     */
    public int getLinkType() {
        return linkType;
    }

    /**
     * 获取设备名字
     */
    public String getName() {
        return deviceInfo.getName();
    }

    /**
     * 获取搜索类型
     */
    public int getSearchType() {
        return searchType;
    }

    /**
     * 转换为JSONObject
     */
    public JSONObject toJSONObject() {
        JSONObject result = new JSONObject();
        // A JSONException is swallowed, so the caller gets back whatever keys were put before it
        // was thrown.
        try {
            // linkType is written only alongside a device; with a null device the result holds
            // searchType alone, for example {"searchType":1}.
            if (deviceInfo != null) {
                result.putOpt("deviceInfo", deviceInfo.toJSONObject());
                result.putOpt("linkType", linkType);
            }
            result.putOpt("searchType", searchType);
        } catch (JSONException e) {
            //do nothing
        }
        return result;
    }

    /**
     * 实现toString方法
     */
    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    /**
     * 实现Parcelable
     */
    public static final Parcelable.Creator<DeviceWrapper> CREATOR = new Parcelable.Creator<DeviceWrapper>() {
        @Override
        public DeviceWrapper createFromParcel(Parcel source) {
            return new DeviceWrapper(source);
        }

        @Override
        public DeviceWrapper[] newArray(int size) {
            return new DeviceWrapper[size];
        }
    };

    /**
     * 从Parcel恢复
     */
    protected DeviceWrapper(Parcel in) {
        // The device comes first and then searchType and linkType, matching writeToParcel;
        // reordering either side would shift every later read.
        this.deviceInfo = in.readParcelable(DeviceInfo.class.getClassLoader());
        this.searchType = in.readInt();
        this.linkType = in.readInt();
    }

    /**
     * 实现Parcelable 方法
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any other deviceInfo type is written as null, so the reader stays aligned with the
        // ints that follow.
        if (this.deviceInfo instanceof DeviceInfo) {
            dest.writeParcelable((DeviceInfo) this.deviceInfo, flags);
        } else if (this.deviceInfo instanceof DlnaDeviceInfo) {
            dest.writeParcelable((DlnaDeviceInfo) this.deviceInfo, flags);
        } else {
            dest.writeParcelable(null, flags);
        }
        dest.writeInt(this.searchType);
        dest.writeInt(this.linkType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
