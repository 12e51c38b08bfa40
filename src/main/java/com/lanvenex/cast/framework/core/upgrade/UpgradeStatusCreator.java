/*
 * Rebuilds an UpgradeStatus from its parcelled int code by scanning all the constants. A code that
 * matches none of them falls back to WAITING.
 */
package com.lanvenex.cast.framework.core.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

final class UpgradeStatusCreator implements Parcelable.Creator<UpgradeStatus> {

    @Override
    public UpgradeStatus createFromParcel(Parcel source) {
        int status = source.readInt();
        for (UpgradeStatus st : UpgradeStatus.values()) {
            if (st.status == status) {
                return st;
            }
        }
        return UpgradeStatus.WAITING;
    }

    @Override
    public UpgradeStatus[] newArray(int size) {
        return new UpgradeStatus[size];
    }

}
