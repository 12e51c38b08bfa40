/*
 * Fetches an APK from a URL into the SDK's file area and reports the result through
 * DownloadCallBack. downloadApk resolves the target path with getApkFilePath and hands the parent
 * folder and file name to NetworkUtils. On success or an already existing file it reports the
 * path; otherwise it deletes the file and reports the error. pause cancels through the same
 * NetworkUtils instance, and that cancellation then arrives as an onFailed.
 */
package com.lanvenex.remotedevicehelp.sdk.upgrade;

import android.content.Context;

import com.lanvenex.aiagent.base.context.AgentInitializer;
import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.utils.Constants;
import com.lanvenex.remotedevicehelp.sdk.utils.NetworkUtils;
import com.lanvenex.remotedevicehelp.sdk.utils.Tools;

import java.io.File;

import org.json.JSONObject;

/**
 * Downloads the TV app's APK that the adapters install, to
 * &lt;file root&gt;/remote_device_help/kt.apk.
 */
public class UpgradeManager {
    private static final String TAG = "UpgradeManager";

    /**
     * callBack may be null; the download still runs and its result is dropped.
     */
    public static void downloadApk(String url, final DownloadCallBack callBack) {
        Context context = AgentInitializer.getContext();
        final String apkPath = getApkFilePath();
        // Without a context there is no path either, and both cases fail at once with
        // ERROR_REQUEST_FAILED before any network call.
        if (context == null || apkPath == null) {
            if (callBack != null) {
                callBack.onDownloadFailed(DownloadSoInterface.ERROR_REQUEST_FAILED, "no context");
            }
            return;
        }
        MyLog.log(MyLog.LogType.INFOR, TAG, "downloadApk url:" + url + " to:" + apkPath);
        File apkFile = new File(apkPath);
        // The full path is split back into folder and name because downloadFile takes them
        // separately.
        NetworkUtils.getInstance(context).downloadFile(url, apkFile.getParent(), apkFile.getName(),
                new NetworkUtils.CallbackData<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (callBack != null) {
                            callBack.onDownloadSuccess(apkPath);
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String msg) {
                        // A complete copy already on disk counts as downloaded.
                        if (errCode == DownloadSoInterface.ERROR_FILE_HAS_EXIST) {
                            // Reuses the success path; the JSON result is ignored there, so null
                            // is harmless.
                            onSuccess(null);
                            return;
                        }
                        MyLog.log(MyLog.LogType.WARNING, TAG, "downloadApk fail:" + errCode + " " + msg);
                        // A broken or paused download leaves no partial APK to be installed.
                        new File(apkPath).delete();
                        if (callBack != null) {
                            callBack.onDownloadFailed(errCode, msg);
                        }
                    }
                });
    }

    /**
     * Stops the download in progress; it then reports a failure.
     */
    public static void pause() {
        // Does nothing before the context is set.
        Context context = AgentInitializer.getContext();
        if (context != null) {
            NetworkUtils.getInstance(context).cancelDownload();
        }
    }

    /**
     * Where the APK is (or will be) saved; null before the app context is set.
     */
    public static String getApkFilePath() {
        Context context = AgentInitializer.getContext();
        if (context == null) {
            return null;
        }
        // getFileRootPath already ends in a separator, so TOP_DIR is appended directly, followed
        // by a separator and the file name.
        return Tools.getFileRootPath(context) + Constants.FILE_SAVE_NAME.TOP_DIR + File.separator
                + Constants.FILE_SAVE_NAME.REMOTE_APK_FILE;
    }
}
