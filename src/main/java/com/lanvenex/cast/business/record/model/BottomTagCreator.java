/*
 * Rebuilds BottomTag objects from a Parcel through their Parcel constructor and allocates typed
 * arrays for bulk reads.
 */
package com.lanvenex.cast.business.record.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BottomTagCreator implements Parcelable.Creator {
    @Override
    public BottomTag createFromParcel(Parcel source) {
        return new BottomTag(source);
    }

    @Override
    public BottomTag[] newArray(int size) {
        return new BottomTag[size];
    }
}
