/*
 * Serializes voice recognizer calls onto one background thread. Each public method only posts a
 * message to this Handler, and handleMessage forwards it to the VoiceRecognizer singleton on the
 * "voice_proxy_thread" looper. Messages are handled in posting order, so a call made after init
 * reaches the recognizer after its init. The recorder listener held here routes recorded audio
 * chunks through the same queue, while recording errors go straight to the recognizer from the
 * recorder's thread.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.TransmissionException;

/**
 * 语音识别代理类
 * {@link VoiceRecognizer}
 */
public class VoiceRecognizerProxy extends Handler {

    /**
     * Message what codes, one for each forwarded operation.
     */
    private static final int MSG_init = 0;
    private static final int MSG_connectLastDevice = 1;
    private static final int MSG_connect = 2;
    private static final int MSG_disconnect = 3;
    private static final int MSG_start = 4;
    private static final int MSG_stop = 5;
    private static final int MSG_cancel = 6;
    private static final int MSG_sendInputCommand = 7;
    private static final int MSG_sendAudioData = 8;

    private static volatile VoiceRecognizerProxy mInstance = null;

    private Context mContext;
    private VoiceRecognizer.OnVoiceStatusChangeListener mOnVoiceStatusChangeListener;
    /**
     * Called on the recorder's own thread. Posting the audio as messages hands each chunk to the
     * proxy thread in the order it was read.
     */
    private VoiceRecorder.OnVoiceRecordListener mVoiceRecordListener = new VoiceRecorder.OnVoiceRecordListener() {
        @Override
        public void onRecordReceived(byte[] audioData, int len, boolean isLast) {
            // The end-of-recording marker carries no audio (its data is null), so nothing is
            // forwarded.
            if (isLast) {
                // do nothing
                return;
            }
            // When the read filled the array, the array is passed as is. VoiceRecorder allocates a
            // new array for each read, so later reads do not overwrite it.
            if (len == audioData.length) {
                obtainMessage(MSG_sendAudioData, audioData).sendToTarget();
            } else if (len < audioData.length) {
                // sent a copy
                byte[] data = new byte[len];
                // A short read is trimmed so that handleMessage can use bytes.length as the data
                // length. For example, 600 bytes read into a 1024-byte buffer become a 600-byte
                // array.
                System.arraycopy(audioData, 0, data, 0, len);
                obtainMessage(MSG_sendAudioData, data).sendToTarget();
            } else {
                // This is thrown on the recorder thread, where VoiceRecorder's general catch turns
                // it into an ERROR_AUDIO_RECORDER_EXCEPTION error report.
                throw new IllegalStateException("onRecordReceived len > audioData.length");
            }
        }

        @Override
        public void onRecordError(int errCode, String msg) {
            TransmissionException exception = new TransmissionException(errCode, msg);
            // Status 6 is passed along with the recorder's error code. This call runs on the
            // recorder thread, not through the handler queue.
            VoiceRecognizer.getInstance().notifyVoiceStatusChange(6, errCode, exception);
        }
    };

    private VoiceRecognizerProxy(Looper looper) {
        super(looper);
    }

    public static VoiceRecognizerProxy getInstance() {
        if (mInstance == null) {
            synchronized (VoiceRecognizerProxy.class) {
                if (mInstance == null) {
                    HandlerThread thread = new HandlerThread("voice_proxy_thread");
                    thread.start();
                    mInstance = new VoiceRecognizerProxy(thread.getLooper());
                }
            }
        }
        return mInstance;
    }

    /**
     * Init
     *
     * @param activity                  {@link Context}
     * @param onVoiceStatusChangeListener {@link VoiceRecognizer.OnVoiceStatusChangeListener}
     */
    public void init(Context activity, VoiceRecognizer.OnVoiceStatusChangeListener onVoiceStatusChangeListener) {
        // The context and listener are kept in fields and read when MSG_init is handled. If init
        // is called twice before the first message is handled, both messages use the later values.
        mContext = activity;
        mOnVoiceStatusChangeListener = onVoiceStatusChangeListener;
        obtainMessage(MSG_init).sendToTarget();
    }

    /**
     * 上次连接成功的设备
     */
    public void connectLastDevice() {
        obtainMessage(MSG_connectLastDevice).sendToTarget();
    }

    /**
     * 连接设备
     *
     * @param deviceInfo 设备信息
     * @see DeviceInfo
     */
    public void connect(DeviceInfo deviceInfo) {
        obtainMessage(MSG_connect, deviceInfo).sendToTarget();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        obtainMessage(MSG_disconnect).sendToTarget();
    }

    /**
     * 开始录音和语音识别
     */
    public void start() {
        obtainMessage(MSG_start).sendToTarget();
    }

    /**
     * 停止录音
     */
    public void stop() {
        obtainMessage(MSG_stop).sendToTarget();
    }


    /**
     * 批量输入指令
     *
     * @param result 识别结果
     */
    public void sendInputCommand(String result) {
        obtainMessage(MSG_sendInputCommand, result).sendToTarget();
    }

    /**
     * 取消：停止录音和识别
     */
    public void cancel() {
        obtainMessage(MSG_cancel).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // Unknown what values match no case and are ignored.
        switch (msg.what) {
            case MSG_init:
                VoiceRecognizer.getInstance().init(mContext, mOnVoiceStatusChangeListener, mVoiceRecordListener);
                break;
            case MSG_connectLastDevice:
                VoiceRecognizer.getInstance().connectLastDevice();
                break;
            case MSG_connect:
                VoiceRecognizer.getInstance().connect((DeviceInfo) msg.obj);
                break;
            case MSG_disconnect:
                VoiceRecognizer.getInstance().disconnect();
                break;
            case MSG_start:
                VoiceRecognizer.getInstance().start();
                break;
            case MSG_stop:
                VoiceRecognizer.getInstance().stop();
                break;
            case MSG_cancel:
                VoiceRecognizer.getInstance().cancel();
                break;
            case MSG_sendInputCommand:
                VoiceRecognizer.getInstance().sendInputCommand((String) msg.obj);
                break;
            case MSG_sendAudioData:
                byte[] bytes = (byte[]) msg.obj;
                // The array length is the exact data length, because the recorder listener trims
                // short reads before posting.
                VoiceRecognizer.getInstance().sendAudioData(bytes, bytes.length);
                break;
        }
    }
}
