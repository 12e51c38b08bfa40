/*
 * Sends all library log output, tagged ODK, to two places: Android's Log and an optional
 * OdkLogListener set through setLogger. Debug and warning messages reach Log only when StatConfig
 * reports debug enabled; error and info messages always reach it. A listener that is set receives
 * every message, whatever that flag says. The listener lives in one static field, so a later
 * setLogger replaces the earlier one and null turns it off.
 */
package com.tencent.odk.client.utils;

import android.util.Log;

import com.tencent.odk.OdkLogListener;
import com.tencent.odk.StatConfig;

/**
 * 内部日志打印类
 */
public class OdkLog
{	
	private static OdkLogListener logger;
	
	public static void setLogger(OdkLogListener logger){
		OdkLog.logger = logger;
	}

    /**
     * 调试信息
     *
     * @param msg
     */
    public static void debug(String msg){
        if (StatConfig.isDebugEnable()){
            Log.d("ODK", msg);
        }
        if (logger != null){
            logger.debug("ODK", msg);
        }
    }
    /**
     * 警告信息
     *
     * @param msg
     */
    public static void warnWithThrowable(String msg, Throwable tr){
        if (StatConfig.isDebugEnable()){
            Log.w("ODK", msg, tr);
        }

        if (logger != null){
            logger.warnWithThrowable("ODK", msg, tr);
        }
    }
    
    /**
     * 警告信息
     *
     * @param msg
     */
    public static void warn(String msg){
        if (StatConfig.isDebugEnable()){
            Log.w("ODK", msg);
        }
        if (logger != null){
            logger.warn("ODK", msg);
        }
    }

    /**
     * 错误信息
     *
     * @param msg
     */
    public static void error(String msg){
        Log.e("ODK", msg);
        if (logger != null){
            logger.error("ODK", msg);
        }
    }
    /**
     * 错误信息
     *
     * @param msg
     */
    public static void errorWithThrowable(String msg, Throwable tr){
        // Log.e is guarded so that a failure in the platform logger does not stop the listener
        // from receiving the error.
        try {
            Log.e("ODK", msg, tr);
        } catch (Throwable t) {
        }
        if(logger != null) {
            logger.errorWithThrowable("ODK", msg, tr);
        }
    }
    /**
     * 详细信息
     *
     * @param msg
     */
    public static void info(String msg){
        Log.i("ODK", msg);
        if(logger != null){
        	logger.info("ODK", msg);
        }
    }
}
