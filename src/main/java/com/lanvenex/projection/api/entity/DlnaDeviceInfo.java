/*
 * Wraps a CyberLink UPnP Device so it can be identified by its udn, named, described as JSON, and
 * carried as a Parcel or Serializable. The id is the udn read from the device at construction. The
 * name and the JSON device fields come from the live Device. A Parcel carries only selectedTime,
 * type, udn and tags, so a copy rebuilt from a Parcel has no Device: its getFriendlyName returns
 * an empty string and toJSONObject leaves out the device fields.
 */
package com.lanvenex.projection.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvenex.common.JsonEntity;

import java.io.Serializable;

import org.cybergarage.upnp.Device;
import org.json.JSONException;
import org.json.JSONObject;

public class DlnaDeviceInfo implements JsonEntity, Parcelable, Serializable {
    private long selectedTime;
    private int type;
    public final String udn;
    private String[] tags;
    private Device device;

    public DlnaDeviceInfo(Device device) {
        this.device = device;
        // The device must be non-null here, because getUDN is called on it before any null check.
        this.udn = device.getUDN();
    }

    public Device getDevice() {
        return device;
    }

    public String describe() {
        return toJSONObject().toString();
    }


    public String getFriendlyName(){
        if(device != null){
            return device.getFriendlyName();
        }

        return "";
    }

    @Override
    public String getId() {
        return udn;
    }

    @Override
    public String getName() {
        return getFriendlyName();
    }

    @Override
    public JSONObject toJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a missing udn or device property is left out of the
            // JSON instead of being written as null.
            jsonObject.putOpt("selectedTime", selectedTime);
            jsonObject.putOpt("udn", udn);
            jsonObject.putOpt("name", getFriendlyName());
            if (device != null) {
                jsonObject.putOpt("descriptionFilePath", device.getDescriptionFilePath());
                jsonObject.putOpt("deviceType", device.getDeviceType());
                jsonObject.putOpt("location", device.getLocation());
                jsonObject.putOpt("manufacture", device.getManufacture());
            }

        } catch (JSONException ignore) {
        }
        return jsonObject;
    }

    protected DlnaDeviceInfo(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them (long, int, String,
        // String array), or every value after the first mismatch is misread.
        selectedTime = in.readLong();
        this.type = in.readInt();
        this.udn = in.readString();
        this.tags = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(selectedTime);
        dest.writeInt(this.type);
        dest.writeString(this.udn);
        dest.writeStringArray(this.tags);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<DlnaDeviceInfo> CREATOR = new DlnaDeviceInfoCreator();
}
