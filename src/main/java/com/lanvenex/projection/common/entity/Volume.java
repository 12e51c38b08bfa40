/*
 * Holds a volume reading as volatile ints so that a write on one thread is seen by readers on
 * another. The reading is the current value, the maximum and a percentage. Parceling uses the
 * order value, max, percent. For JSON, Gson fills value from either a cur key or a value key.
 */
package com.lanvenex.projection.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Volume implements Parcelable {
    public volatile int max;

    public volatile int percent;

    /**
     * When both keys are present in the same JSON object, Gson keeps whichever one appears last.
     */
    @SerializedName(value = "cur", alternate = {"value"})
    public volatile int value;

    public Volume() {

    }

    @Override
    public String toString() {
        return "{value:" + value + ";max:" + max + ";percent" + percent + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // value leads here although it is declared last; the Parcel constructor reads the fields
        // in this same order.
        dest.writeInt(this.value);
        dest.writeInt(this.max);
        dest.writeInt(this.percent);
    }

    protected Volume(Parcel in) {
        this.value = in.readInt();
        this.max = in.readInt();
        this.percent = in.readInt();
    }

    public static final Creator<Volume> CREATOR = new Creator<Volume>() {
        @Override
        public Volume createFromParcel(Parcel source) {
            return new Volume(source);
        }

        @Override
        public Volume[] newArray(int size) {
            return new Volume[size];
        }
    };
}
