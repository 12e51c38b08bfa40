/*
 * Sends CGI requests through the shared AppEngine, either directly on the caller's thread or, for
 * the four send methods, on one background HandlerThread. Each send method logs, then posts a task
 * that builds the typed request from the content string. The task passes that request, with the
 * callback wrapped in a BaseResponse, to the listener overload of request, which gets the engine
 * from GlobalManagerProxy and calls send. Because the worker is a single thread, posted requests
 * are built and handed to the engine in the order they were posted.
 */
package com.lanvenex.projection.wan.https;

import android.os.Handler;
import android.os.HandlerThread;

import app.request.AppEngine;
import app.request.AppResponseHandler;
import app.request.CgiRequest;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.common.entity.UserDetailInfo;
import com.lanvenex.projection.wan.https.body.response.CommonRes;
import com.lanvenex.projection.wan.https.body.response.TvListRes;
import com.lanvenex.projection.wan.https.request.ControlRequest;
import com.lanvenex.projection.wan.https.request.StatRequest;
import com.lanvenex.projection.wan.https.request.TvListRequest;
import com.lanvenex.projection.wan.https.request.UinToOpenidRequest;

public class HttpsHelper {

    public static final String TAG = "HttpHelper";

    /**
     * Set once in the static block; every send method posts its work onto this handler.
     */
    private static Handler sWorkHandler;

    static {
        HandlerThread workHandlerThread = new HandlerThread("httphelp-thread");
        // The thread has to be started before getLooper can return a looper for the handler.
        workHandlerThread.start();
        sWorkHandler = new Handler(workHandlerThread.getLooper());
    }

    /**
     * Wraps the callback in a BaseResponse, so a null callback just drops the result.
     */
    public static <T> void request(CgiRequest<T> request, final IResponseCallback<T> callback) {
        AppEngine mAppEngine = GlobalManagerProxy.getAppEngine();
        mAppEngine.send(request, new BaseResponse<T>(callback));
    }

    /**
     * Raw-listener variant, used when the caller already has an AppResponseHandler.
     */
    public static <T> void request(final CgiRequest<T> request, final AppResponseHandler< T > listener) {
        AppEngine mAppEngine = GlobalManagerProxy.getAppEngine();
        mAppEngine.send(request, listener);
    }

    public static void sendControlRequest(String content, final IResponseCallback<CommonRes> callback) {
        MyLog.info(TAG, "sendControlRequest:" + content);
        sWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ControlRequest request = new ControlRequest(content);
                // BaseResponse is an AppResponseHandler, so this call resolves to the listener
                // overload, not the callback one.
                request(request, new BaseResponse<CommonRes>(callback));
            }
        });

    }

    public static void sendStatRequest(String content, final IResponseCallback<CommonRes> callback) {
        MyLog.info(TAG, "sendStatRequest:" + content);
        sWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                StatRequest request = new StatRequest(content);
                request(request, new BaseResponse<CommonRes>(callback));
            }
        });
    }

    public static void sendTvListRequest(String content, final IResponseCallback<TvListRes> callback) {
        MyLog.info(TAG, "sendTvListRequest:" + content);
        sWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                TvListRequest request = new TvListRequest(content);
                request(request, new BaseResponse<TvListRes>(callback));
            }
        });
    }

    public static void sendUinToOpenidRequest(String content, final IResponseCallback<UserDetailInfo> callback) {
        // 请求内容含登录凭证，不写入日志
        MyLog.info(TAG, "sendUinToOpenidRequest");
        sWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                UinToOpenidRequest request = new UinToOpenidRequest(content);
                request(request, new BaseResponse<UserDetailInfo>(callback));
            }
        });
    }
}
