/*
 * Supplies the SDK's two UI callbacks from one shared object. onGetActivity asks
 * TopActivityTracker for the activity in front, and showConfirmDialog uses that same context to
 * build a two-button dialog. The dialog passes the user's button choice to the listener. Because
 * no context means no dialog, every caller must cope with never hearing back.
 */
package com.lanvenex.remotedevicehelp.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvenex.cast.activity.TopActivityTracker;
import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.core.ConfirmDialogCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.GetActivityCallBack;

/**
 * The app's side of the SDK's dialog callbacks: the activity in front (as TopActivityTracker sees
 * it) hosts the pairing dialog, toasts and confirm dialogs. Set through
 * RDSDKMgr.setGetActivityCallBack / setConfirmDialogCallBack when the transport starts.
 */
public class ActivityDialogCallBack implements GetActivityCallBack, ConfirmDialogCallBack {
    private static final String TAG = "ActivityDialogCallBack";

    /**
     * Single shared instance; the class holds no state, so one object serves both callbacks.
     */
    public static final ActivityDialogCallBack INSTANCE = new ActivityDialogCallBack();

    @Override
    public Context onGetActivity() {
        // May return null; showConfirmDialog checks for this before building a dialog.
        return TopActivityTracker.getInstance().getTopActivity();
    }

    /**
     * Runs on the main thread. With no activity in front nothing is shown and neither answer is
     * given; the caller's own timeout then ends the wait.
     */
    @Override
    public void showConfirmDialog(String title, String message, String confirmText, String cancelText,
                                  final OnResultListener onResultListener) {
        // Looked up at call time, so the dialog attaches to whatever activity is in front now, not
        // when the callback was set.
        Context activity = onGetActivity();
        if (activity == null) {
            MyLog.log(MyLog.LogType.ERROR, TAG, "showConfirmDialog,can't get activity");
            return;
        }
        // Not cancelable, so back and outside touches do nothing and the dialog only ends through
        // one of the two buttons, each giving exactly one answer.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; the dialog still closes on the button, with no
                        // answer passed on.
                        if (onResultListener != null) {
                            onResultListener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onResultListener != null) {
                            onResultListener.onCancel();
                        }
                    }
                })
                .show();
    }
}
