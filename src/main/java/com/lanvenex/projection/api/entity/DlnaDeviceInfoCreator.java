package com.lanvenex.projection.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory for DlnaDeviceInfo that hands each Parcel to its protected Parcel
 * constructor.
 */
final class DlnaDeviceInfoCreator implements Parcelable.Creator<DlnaDeviceInfo> {
    @Override
    public DlnaDeviceInfo createFromParcel(Parcel source) {
        return new DlnaDeviceInfo(source);
    }

    @Override
    public DlnaDeviceInfo[] newArray(int size) {
        return new DlnaDeviceInfo[size];
    }
}
