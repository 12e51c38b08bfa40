/*
 * Maps integer log levels from native code onto MyLog types: 0 is verbose, 1 debug, 3 warning and
 * 4 error.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import com.lanvenex.common.MyLog;
import com.lanvenex.transmissionsdk.api.model.ForNativeInvoke;

public class NatviteLogMng {

    @ForNativeInvoke
    public static void LOG(int logLevel, String tag, String msg) {
        switch (logLevel) {
            case 0:
                MyLog.log(MyLog.LogType.VERBOSE, tag, msg);
                break;
            case 1:
                MyLog.log(MyLog.LogType.DEBUG, tag, msg);
                break;
            case 3:
                MyLog.log(MyLog.LogType.WARNING, tag, msg);
                break;
            case 4:
                MyLog.log(MyLog.LogType.ERROR, tag, msg);
                break;
            // Every other level, including 2 and negative values, is logged as info.
            default:
                MyLog.log(MyLog.LogType.INFOR, tag, msg);
                break;
        }
    }
}
