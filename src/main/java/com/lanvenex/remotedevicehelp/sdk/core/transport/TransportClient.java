/*
 * Bridges Java code to a native transport layer. connect and sendMessage hand a DeviceInfo and
 * message text to native methods, and the native side calls back into onConnected and onMessage,
 * which are marked for native invocation. Those callbacks cast their raw Object arguments to model
 * types and pass the event to every registered listener. Listeners sit in two concurrent maps used
 * as sets, so they can be added or removed from any thread while a callback is iterating. The
 * single instance is created lazily on its own HandlerThread.
 */
package com.lanvenex.remotedevicehelp.sdk.core.transport;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.utils.Tools;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.ForNativeInvoke;
import com.lanvenex.transmissionsdk.api.model.TmMessage;
import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;
import com.lanvenex.transmissionsdk.api.model.TransmissionException;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class TransportClient extends Handler {
    private static final String TAG = "TransportClient";
    /**
     * Each listener is stored as both key and value, so adding the same listener twice leaves one
     * entry, and it is called once per event.
     */
    private ConcurrentHashMap<OnConnectedListener, OnConnectedListener> mOnConnectedListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<OnMessageListener, OnMessageListener> mOnMessageListeners = new ConcurrentHashMap<>();

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile TransportClient mInstance = null;

    private TransportClient(Looper looper) {
        super(looper);
    }

    public static TransportClient getInstance() {
        if (mInstance == null) {
            synchronized (TransportClient.class) {
                if (mInstance == null) {
                    HandlerThread thread = new HandlerThread("TransportClient_thread");
                    // The thread is started before getLooper is called, because HandlerThread only
                    // hands out its looper once the thread is running.
                    thread.start();
                    mInstance = new TransportClient(thread.getLooper());
                }
            }
        }
        return mInstance;
    }

    /**
     * 添加远端设备连接事件Listener
     *
     * @param OnConnectedListener
     */
    public void addConnectedListener(OnConnectedListener OnConnectedListener) {
        // ConcurrentHashMap rejects null keys with a NullPointerException, so null listeners are
        // skipped here and in the remove methods.
        if (OnConnectedListener != null) {
            mOnConnectedListeners.put(OnConnectedListener, OnConnectedListener);
        }
    }

    /**
     * 添加远端设备消息Listener
     *
     * @param OnMessageListener
     */
    public void addOnMessageListener(OnMessageListener OnMessageListener) {
        if (OnMessageListener != null) {
            mOnMessageListeners.put(OnMessageListener, OnMessageListener);
        }
    }

    /**
     * 通过DeviceInfo连接到远端设备
     *
     * @param deviceInfo
     */
    public void connect(DeviceInfo deviceInfo) {
        connectJni(deviceInfo);
    }

    private native int connectJni(DeviceInfo device);

    @ForNativeInvoke
    public void onConnected(final int code, final Object deviceInfo, final Object exception) {

        Runnable n = new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo1 = Tools.cast(deviceInfo);
                TransmissionException error = Tools.cast(exception);
                MyLog.info(TAG, "onConnected code:" + code + " device:" + deviceInfo1.toString() + " listener size:" + mOnConnectedListeners.size());
                // Iterating over the concurrent map's values is weakly consistent, so a listener
                // added or removed during dispatch does not cause a
                // ConcurrentModificationException.
                for (OnConnectedListener listener : mOnConnectedListeners.values()) {
                    // Code 1 reports a connect result, where error may be set, and code 2 reports
                    // a disconnect; any other code is only logged.
                    if (code == 1) {
                        listener.onConnected(deviceInfo1, error);
                    } else if (code == 2) {
                        listener.onDisconnected(deviceInfo1);
                    }
                }
            }
        };
        // The runnable is run inline rather than posted, so listeners are called synchronously on
        // whatever thread the native layer calls from.
        n.run();
    }

    @ForNativeInvoke
    public void onMessage(final Object deviceInfo, final Object replyMessage, final Object exception) {

        Runnable n = new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo1 = Tools.cast(deviceInfo);
                TmReplyMessage tmReplyMessage = Tools.cast(replyMessage);
                TransmissionException error = Tools.cast(exception);

                MyLog.info(TAG, "onMessage device:" + deviceInfo1.toString() + " message:" + tmReplyMessage.toString() + " listener size:" + mOnMessageListeners.size());
                OnMessageListener listener;
                // The loop assigns listener in its body and calls it in the update clause. With
                // listeners A and B it runs: next A, deliver A, next B, deliver B, then stops when
                // hasNext is false.
                for (Iterator iterator = mOnMessageListeners.values().iterator(); iterator.hasNext(); listener.onMessage(deviceInfo1, tmReplyMessage, error)) {
                    listener = (OnMessageListener) iterator.next();
                }
            }
        };
        n.run();

    }

    public void removeConnectedListener(OnConnectedListener OnConnectedListener) {
        if (OnConnectedListener != null) {
            mOnConnectedListeners.remove(OnConnectedListener);
        }
    }

    public void removeOnMessageListener(OnMessageListener OnMessageListener) {
        if (OnMessageListener != null) {
            mOnMessageListeners.remove(OnMessageListener);
        }
    }

    /**
     * 向对端设备发送消息
     *
     * @param message
     * @param deviceInfo
     */
    public void sendMessage(TmMessage message, DeviceInfo deviceInfo) {
        // The native side receives the message as its toString text, together with the target
        // device.
        sendMessageJni(deviceInfo, message.toString());
    }

    private native int sendMessageJni(DeviceInfo deviceInfo, String message);


    public interface OnConnectedListener {
        /**
         * 远端设备连接事件
         *
         * @param deviceInfo
         * @param e
         */
        void onConnected(DeviceInfo deviceInfo, TransmissionException e);

        /**
         * 远端设备连断开事件
         *
         * @param deviceInfo
         */
        void onDisconnected(DeviceInfo deviceInfo);
    }

    public interface OnMessageListener {
        /**
         * 远端回复消息
         *
         * @param deviceInfo
         * @param replyMessage
         * @param exception
         */
        void onMessage(DeviceInfo deviceInfo, TmReplyMessage replyMessage, TransmissionException exception);
    }

}
