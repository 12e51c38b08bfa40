/*
 * Holds a text label with two integer codes that compare by value and can pass through an Android
 * Parcel. equals and hashCode both cover text, type and style. writeToParcel and the Parcel
 * constructor must handle those three fields in the same order.
 */
package com.lanvenex.cast.business.record.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvenex.cast.base.utils.HashCodeUtils;

import java.io.Serializable;

public class BottomTag implements Parcelable, Serializable {
    public String text;
    public int type;
    public int style;

    public BottomTag() {}

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check, rather than instanceof, means an instance of a subclass never
        // equals a BottomTag.
        if (obj != null && BottomTag.class == obj.getClass()) {
            BottomTag tag = (BottomTag) obj;
            if (this.type != tag.type) {
                return false;
            }
            if (this.style != tag.style) {
                return false;
            }
            // Two tags whose texts are both null count as equal on this field.
            return text != null ? text.equals(tag.text) : tag.text == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return HashCodeUtils.combineHash(text, type, style);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // A null text is written as an empty string, so after a Parcel round trip the text comes
        // back as "" instead of null.
        dest.writeString(text != null ? text : "");
        dest.writeInt(type);
        dest.writeInt(style);
    }

    /**
     * Parcelable requires this static field, and it builds instances through the Parcel
     * constructor below.
     */
    public static final Creator CREATOR = new BottomTagCreator();

    /**
     * Reads the fields in the order writeToParcel wrote them, so changing the order on one side
     * without the other misaligns the values.
     */
    public BottomTag(Parcel source) {
        text = source.readString();
        type = source.readInt();
        style = source.readInt();
    }
}
