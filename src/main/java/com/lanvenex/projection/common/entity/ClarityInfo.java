/*
 * Holds one clarity option as a name and value string pair that can be passed through an Android
 * Parcel, as VideoInfo does for its current clarity and its list of clarities. writeToParcel and
 * the Parcel constructor must handle the two strings in the same order.
 */
package com.lanvenex.projection.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

//清晰度
public class ClarityInfo implements Parcelable {
    public String name;
    public String value;

    public ClarityInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name first and then value; the Parcel constructor reads them back in that same
        // order, and swapping either side would swap the two fields.
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    protected ClarityInfo(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<ClarityInfo> CREATOR = new Parcelable.Creator<ClarityInfo>() {
        @Override
        public ClarityInfo createFromParcel(Parcel source) {
            return new ClarityInfo(source);
        }

        @Override
        public ClarityInfo[] newArray(int size) {
            return new ClarityInfo[size];
        }
    };
}
