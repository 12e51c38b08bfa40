/*
 * Lists the upgrade lifecycle states in flow order, each with an int code from 0 to 5 and a
 * savePoint flag that marks resting states. Codes drive both the ordering in laterThen and the
 * Parcel form written by writeToParcel and read back by the creator.
 */
package com.lanvenex.cast.framework.core.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 升级状态
 **/
public enum UpgradeStatus implements Parcelable {

    WAITING(0, true), //无升级任务，可以检测
    CHECKING(1, false),//正在检测
    DOWNLOAD_WAITING(2, true), //检查完成，有新版本，等待下载
    DOWNLOADING(3, false), //正在下载
    INSTALL_WAITING(4, true), //下载完成，等待安装
    INSTALLING(5, false);//正在安装

    /**
     * Codes are compared in laterThen and parcelled, so they must stay unique and follow the flow
     * order.
     */
    int status;//状态
    private boolean savePoint;//状态是否可以恢复

    UpgradeStatus(int status, boolean savePoint) {
        this.status = status;
        this.savePoint = savePoint;
    }

    /**
     * 恢复到某个状态
     */
    public static UpgradeStatus revert(UpgradeStatus current) {
        // Walks back from the state before current to the first save point. For example,
        // DOWNLOADING goes to DOWNLOAD_WAITING, INSTALLING goes to INSTALL_WAITING, and CHECKING,
        // WAITING or null give WAITING.
        if (current == null || current.ordinal() <= 0) {
            return WAITING;
        }
        for (int status = current.ordinal() - 1; status >= 0; status--) {
            if (values()[status].savePoint) {
                return values()[status];
            }
        }
        return WAITING;
    }

    /**
     * 是否晚于某个状态
     *
     * @param left 某个状态
     * @return true/false
     */
    public boolean laterThen(UpgradeStatus left) {
        // Compares int codes. A null argument counts as earlier than every state, so the result is
        // true.
        return left == null || status > left.status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the code is written, and the creator maps it back to the constant.
        dest.writeInt(status);
    }

    public static final Creator<UpgradeStatus> CREATOR = new UpgradeStatusCreator();
}
