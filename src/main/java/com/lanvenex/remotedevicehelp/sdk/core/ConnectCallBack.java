/*
 * Callback that reports a connection attempt's outcome as one of the ConnectedCode values plus a
 * message.
 */
package com.lanvenex.remotedevicehelp.sdk.core;

public interface ConnectCallBack {
    void connected(int code, String msg);

    interface ConnectedCode {
        int success = 0;
        int fail = 1;
        int need_activity = 2;
        int too_many_retries = 3;
        int need_auth_enter = 4;
        int cancel_by_user = 5;  //用户在托管端点了取消
        int connect_time_out = 6;  //主控端连接超时
    }
}
