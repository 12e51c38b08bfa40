/*
 * Reports an install's progress and result: onInstalling carries an InstallingCode with a progress
 * value and optional object, onInstalled an InstalledCode with a message.
 */
package com.lanvenex.remotedevicehelp.sdk.core;

public interface InstallCallBack {
    void onInstalled(int code, String msg);
    void onInstalling(int code,int progress, Object obj);

    interface InstalledCode {
        int success = 0;
        int fail = 1001;
        int no_install_apk = 1002;
        int cancel_input_session = 1003;
        int no_session_id = 1004;
        int wrong_session = 1005;
        int need_activity = 1006;
        int not_enough_space = 1007;
        int time_out = 1008;

        /**
         * Connection failures use the 3000 range, one code per exception kind, apart from the
         * 1000-range install codes.
         */
        int connect_fail_io = 3001;
        int connect_fail_Interrupted = 3002;
        int connect_fail_IllegalState = 3003;
        int connect_fail_Exception = 3004;
    }

    interface InstallingCode {
        int started = 0;
        int updateProgressBar = 1;
    }
}
