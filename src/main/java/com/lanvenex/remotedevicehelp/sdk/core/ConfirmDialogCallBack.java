/*
 * Contract for asking the user yes or no: the SDK passes the texts and a listener, and the app
 * shows the dialog and answers through it.
 */
package com.lanvenex.remotedevicehelp.sdk.core;

/**
 * Shows a confirm dialog for the SDK (ADB auth prompt, native install questions) and reports the
 * user's choice. Set by the app through RDSDKMgr.setConfirmDialogCallBack; called on the main thread.
 */
public interface ConfirmDialogCallBack {

    void showConfirmDialog(String title, String message, String confirmText, String cancelText,
                           OnResultListener onResultListener);

    interface OnResultListener {
        void onConfirm();

        void onCancel();
    }
}
