/*
 * Updates the owner's per-network byte accounting for one network-type transition. Entering a type
 * takes a new baseline for that type. Leaving a type, on API levels below KITKAT only, adds the
 * bytes used since the baseline to the running total while holding the owner's lock. A change to
 * no network also asks the owner to check its send threshold.
 */
package com.tencent.odk.event.dispatch;

import android.os.Build;

import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;

class NetworkChangeTask implements Runnable {
    final NetworkFlowListener outer;
    /**
     * Network type codes before and after the change.
     */
    final int fromType, toType;

    NetworkChangeTask(NetworkFlowListener outer, int fromType, int toType) {
        this.outer = outer;
        this.fromType = fromType;
        this.toType = toType;
    }

    // network types: 1 wifi, 2 mobile, 3 none
    @Override
    public void run() {
        //network change from non-mobile type to mobile type
        if (fromType != 2 && toType == 2 &&
                (Build.VERSION.SDK_INT <= 19 || outer.owner.baseMobileBytes == 0L)) {
            // The baseline is refreshed on API 19 and below, and on newer levels only while it is
            // still 0. At API 19 itself a baseline is taken, but the accumulation below does not
            // run.
            outer.owner.baseMobileBytes = CommonUtils.getMobileTotalFlow(StatEngine.appContext);
            OdkLog.debug("network change to mobile, current total flow " + outer.owner.baseMobileBytes);
        }
        if (fromType == 2 && toType != 2 &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //按流量统计的,4.4后不用算增量
            //network change from mobile to wifi or WLAN or none
            long endMobileBytes = CommonUtils.getMobileTotalFlow(StatEngine.appContext);
            synchronized (outer.owner) {
                // Example: a baseline of 10,000 and a current counter of 14,500 adds 4,500. The
                // read-add-write runs under the owner's lock.
                outer.owner.totalMobileBytes += (endMobileBytes - outer.owner.baseMobileBytes);
            }
            OdkLog.debug("network changed update app use mobile flow is " + outer.owner.totalMobileBytes);
        }
        if (fromType != 1 && toType == 1 &&
                (Build.VERSION.SDK_INT <= 19 || outer.owner.baseWifiBytes == 0L)) {
            // Same baseline rule as for mobile: refreshed on API 19 and below, or when still 0.
            outer.owner.baseWifiBytes = CommonUtils.getWlanTotalFlow(StatEngine.appContext);
            OdkLog.debug("network change to wifi, current total flow " + outer.owner.baseWifiBytes);
        }
        if (fromType == 1 && toType != 1 &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 按流量统计的,4.4后不用算增量
            long endWifiBytes = CommonUtils.getWlanTotalFlow(StatEngine.appContext);
            synchronized (outer.owner) {
                // Wifi usage is accumulated the same way as mobile usage, also under the owner's
                // lock.
                outer.owner.totalWifiBytes += (endWifiBytes - outer.owner.baseWifiBytes);
            }
            OdkLog.debug("network changed update app use wifi flow is " + outer.owner.totalWifiBytes);
        }
        // Only the none code triggers the check; changes between wifi and mobile do not.
        if (toType == 3) {
            //network changed to none, check send storage
            outer.owner.checkSendThreshold();
        }
    }
}
