/*
 * One call through which the SDK asks the app for a host context.
 */
package com.lanvenex.remotedevicehelp.sdk.core;

import android.content.Context;

/**
 * Gives the SDK the activity its dialogs and toasts are shown on; null when the app has none in
 * front. Set by the app through RDSDKMgr.setGetActivityCallBack.
 */
public interface GetActivityCallBack {
    Context onGetActivity();
}
