/*
 * Runs a voice-recognition session against a remote device through native calls and reports every
 * outcome to one listener. connect validates the address, marks the device "connecting" in a map
 * keyed "ip_port", arms a 10-second timeout and calls native connect. Native code answers through
 * onConnectedListener and onVoiceStatusChange; both repost onto VoiceRecognizerProxy's thread
 * (where the timeout also fires), update the map, and forward results to the listener on the main
 * thread. A successful link triggers a second voice handshake whose "voice_connect" reply marks
 * the device connected. init must run before start, stop or cancel, because it creates the
 * VoiceRecorder those methods drive alongside the volatile session state.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.core.ConnectManager;
import com.lanvenex.remotedevicehelp.sdk.core.voice.permission.PermissionsActivity;
import com.lanvenex.remotedevicehelp.sdk.enternal.RDSDKMgr;
import com.lanvenex.remotedevicehelp.sdk.upgrade.PluginTools;
import com.lanvenex.transmissionsdk.api.model.Business;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;
import com.lanvenex.transmissionsdk.api.model.ForNativeInvoke;
import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;
import com.lanvenex.transmissionsdk.api.model.TransmissionException;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责语音识别的JNI调用接口，整个语音识别流程入口
 */

public class VoiceRecognizer {

    private static final String TAG = "VoiceRecognizer";

    /**
     * Session states held in mVoiceState; IDLE is only the initial value, after which start, stop
     * and cancel move it to START, STOP and CANCEL.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_START = 1;
    private static final int STATE_STOP = 2;
    private static final int STATE_CANCEL = 3;

    /**
     * Request code handed to PermissionsActivity when start asks for the permissions below.
     */
    private static final int REQUEST_CODE = 0;

    /**
     * Permissions checked through PermissionsActivity before each start; package-private so the
     * permission package can read it.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile VoiceRecognizer mInstance;

    private Context mContext;

    /**
     * Maps "ip_port" to one of the DEVICE_STATE_* strings; a missing key means the device has
     * never been seen. Only CONNECTED makes checkConnection true, so every other state blocks
     * start, stop, cancel, sendInputCommand and disconnect.
     */
    private Map<String, String> mDeviceMap = new HashMap<>();

    /**
     * 如果设备map中状态是连接超时的，则需要断开连接
     */
    private static final String DEVICE_STATE_CONNECT_TIMEOUT = "connect_timeout";

    /**
     * CONNECTING and DISCONNECTING make connect refuse a new attempt; DISCONNECT is written on
     * every failed or ended connection; CONNECTED is written only after a successful voice_connect
     * reply.
     */
    private static final String DEVICE_STATE_CONNECTING = "connecting";
    private static final String DEVICE_STATE_CONNECTED = "connected";
    private static final String DEVICE_STATE_DISCONNECT = "disconnect";
    private static final String DEVICE_STATE_DISCONNECTING = "disconnecting";

    /**
     * Volatile because sendAudioData reads it on every audio frame, possibly from a thread other
     * than the one calling start or stop.
     */
    private volatile int mVoiceState = STATE_IDLE;

    /**
     * Bound to the main looper, so listener callbacks always run on the UI thread whatever thread
     * produced them.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Results built locally use only these two values, but replies from the device pass
     * message.head.code through, so the listener can receive other nonzero codes.
     */
    public static final int CODE_SUCCESS = 0; // 成功
    public static final int CODE_FAILURE = 1; // 错误

    /**
     * Values of onConnectType passed in by native code to onConnectedListener.
     */
    public static final int ON_CONNECT = 1;
    public static final int ON_DISCONNECT = 2;

    /**
     * Operation types passed to the listener; TYPE_UNKNOWN is internal and means "send no
     * notification".
     */
    public static final int TYPE_CONNECT = 0;
    public static final int TYPE_START = 1;
    public static final int TYPE_STOP = 2;
    public static final int TYPE_CANCEL = 3;
    public static final int TYPE_COMMAND = 4;
    public static final int TYPE_MSG = 5;
    public static final int TYPE_ERROR = 6;
    public static final int TYPE_DISCONNECT = 7;
    private static final int TYPE_UNKNOWN = -1;

    private VoiceRecorder mVoiceRecorder;
    /**
     * The device the session is bound to. connect sets it before the native reply arrives, so
     * callbacks from other devices can be told apart. A successful ON_CONNECT replaces it, and a
     * connect failure or any disconnect clears it.
     */
    private volatile DeviceInfo mCurrentDeviceInfo;

    /**
     * Milliseconds; applies to both the link stage and the voice handshake stage, each armed
     * separately.
     */
    private static final int TIMEOUT_DURATION = 10 * 1000;

    // 连接超时辅助类
    private ConnectTimeoutHelper mConnectTimeoutHelper;

    /**
     * When the timeout fires, the device is marked CONNECT_TIMEOUT and a failure is reported. A
     * later success for that device then finds this state and is turned into DISCONNECT instead of
     * CONNECTED.
     */
    private ConnectTimeoutHelper.ConnectTimeoutCallback mConnectTimeoutCallback = new ConnectTimeoutHelper.ConnectTimeoutCallback() {
        @Override
        public void onConnectTimeoutCallback(final DeviceInfo deviceInfo) {
            MyLog.info(TAG, "onConnectTimeoutCallback");
            if (deviceInfo != null) {
                String key = deviceInfo.ipAddr + "_" + deviceInfo.port;
                mDeviceMap.put(key, DEVICE_STATE_CONNECT_TIMEOUT);
                // 超时抛给业务层
                notifyVoiceOpResult(deviceInfo, TYPE_CONNECT, CODE_FAILURE, "connect timeout");
            }
        }
    };

    /**
     * data is a VoiceOpResult for operation results, a VoiceReplyMessage for TYPE_MSG, and a
     * TransmissionException for TYPE_ERROR.
     */
    public interface OnVoiceStatusChangeListener {
        void onVoiceStatusChange(DeviceInfo deviceInfo, int type, int code, Object data);
    }

    private OnVoiceStatusChangeListener mOnVoiceStatusChangeListener;

    /**
     * Native init failures are swallowed by initJNIProxy. The "voice" business at version 1 is
     * still registered with the SDK manager.
     */
    private VoiceRecognizer() {
        initJNIProxy();
        // 注册能力
        Business business = new Business();
        business.type = "voice";
        business.version = 1;
        RDSDKMgr.getInstance().registerBusiness(business);
    }

    /**
     * Double-checked locking on the class object: only the first caller pays for synchronization.
     */
    public static VoiceRecognizer getInstance() {
        if (mInstance == null) {
            synchronized (VoiceRecognizer.class) {
                if (mInstance == null) {
                    mInstance = new VoiceRecognizer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Keeps the application context rather than the caller's. Calling init again replaces both the
     * status listener and the recorder.
     */
    public void init(Context context, OnVoiceStatusChangeListener listener,
                     VoiceRecorder.OnVoiceRecordListener recordListener) {
        mContext = context.getApplicationContext();
        ConnectManager.getInstance().init(mContext);
        setListener(listener);
        mVoiceRecorder = new VoiceRecorder();
        mVoiceRecorder.setListener(recordListener);
    }

    private void setListener(OnVoiceStatusChangeListener listener) {
        mOnVoiceStatusChangeListener = listener;
    }

    /**
     * Every early exit reports a TYPE_CONNECT result against the current device, not the one
     * passed in, because that one may be null or invalid.
     */
    public void connect(DeviceInfo deviceInfo) {
        MyLog.info(TAG, "connect");

        if (deviceInfo == null) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_CONNECT, CODE_FAILURE, "deviceInfo is null");
            return;
        }

        // Accepts ports 1 to 65535; for example, port 0 or 70000 is rejected here.
        if (TextUtils.isEmpty(deviceInfo.ipAddr) ||
                (0 >= deviceInfo.port || 0xffff < deviceInfo.port)) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_CONNECT, CODE_FAILURE, "ip or port is invalid");
            return;
        }

        String key = deviceInfo.ipAddr + "_" + deviceInfo.port;
        // A null state (device never seen) passes this check, just like DISCONNECT,
        // CONNECT_TIMEOUT or CONNECTED.
        final String state = mDeviceMap.get(key);
        // 如果状态为连接中和断开中，需要回复调用失败，不做处理
        if (TextUtils.equals(state, DEVICE_STATE_CONNECTING) ||
                TextUtils.equals(state, DEVICE_STATE_DISCONNECTING)) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_CONNECT, CODE_FAILURE,
                    "last connect state is " + state);
            return;
        }

        // Short-circuits only when the same device is already connected. A connected but different
        // device falls through and becomes the new current device.
        if (checkConnection(deviceInfo)) {
            if (null != mCurrentDeviceInfo && mCurrentDeviceInfo.equals(deviceInfo)) {
                notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_CONNECT, CODE_SUCCESS, "already connected");
                return;
            }
        }

        mCurrentDeviceInfo = deviceInfo;
        mDeviceMap.put(key, DEVICE_STATE_CONNECTING);

        // Removes any pending timeout so that only one ConnectTimeoutHelper is ever queued.
        if (null != mConnectTimeoutHelper) {
            VoiceRecognizerProxy.getInstance().removeCallbacks(mConnectTimeoutHelper);
            mConnectTimeoutHelper = null;
        }
        mConnectTimeoutHelper = new ConnectTimeoutHelper(deviceInfo, mConnectTimeoutCallback);
        VoiceRecognizerProxy.getInstance().postDelayed(mConnectTimeoutHelper, TIMEOUT_DURATION);
        // If the native library is not loaded, nothing is sent. The state stays CONNECTING until
        // the timeout fires and reports failure.
        if (PluginTools.getInstance().isLoadso) {
            connectJNIProxy(deviceInfo);
        } else {
            MyLog.error(TAG, "connect fail:so can;t load");
        }
    }

    public void disconnect() {
        MyLog.info(TAG, "disconnect");
        // A null current device counts as disconnected and reports success.
        if (!checkConnection(mCurrentDeviceInfo)) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_DISCONNECT, CODE_SUCCESS, "already disconnected");
            return;
        }
        // DISCONNECTING blocks connect until the ON_DISCONNECT callback sets DISCONNECT.
        String key = mCurrentDeviceInfo.ipAddr + "_" + mCurrentDeviceInfo.port;
        mDeviceMap.put(key, DEVICE_STATE_DISCONNECTING);
        disconnectJNIProxy(mCurrentDeviceInfo);
    }

    public void start() {
        MyLog.info(TAG, "start");

        // A false result from the permission launcher ends start silently, with no listener
        // callback.
        if (!startPermissionsActivity()) {
            return;
        }

        if (!checkConnection(mCurrentDeviceInfo)) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_START, CODE_FAILURE, "no connection");
            return;
        }

        // A second start while recording only reports success; it does not restart native
        // recognition or the recorder.
        if (STATE_START == mVoiceState) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_START, CODE_SUCCESS, "already started");
            return;
        }

        // mVoiceState becomes START before the recorder starts, so sendAudioData accepts audio as
        // soon as recording begins.
        startJNIProxy(mCurrentDeviceInfo);
        mVoiceState = STATE_START;
        // 开始录音
        mVoiceRecorder.start();
    }

    public void stop() {
        MyLog.info(TAG, "stop");

        // Stop is only meaningful from START; calling it from STOP or CANCEL reports success
        // without doing anything.
        if (STATE_START != mVoiceState) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_STOP, CODE_SUCCESS, "not started");
            return;
        }

        // 停止录音
        mVoiceRecorder.stop();
        // Local recording ends and the state moves to STOP even when the link is gone; only the
        // native stop depends on the connection.
        mVoiceState = STATE_STOP;

        if (!checkConnection(mCurrentDeviceInfo)) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_STOP, CODE_FAILURE, "no connection");
            return;
        }

        stopJNIProxy(mCurrentDeviceInfo);
    }

    public void cancel() {
        MyLog.info(TAG, "cancel");

        // Cancel is allowed from START or STOP, so a stopped session can still be cancelled on the
        // device.
        if (STATE_START != mVoiceState && STATE_STOP != mVoiceState) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_CANCEL, CODE_SUCCESS, "not started");
            return;
        }

        mVoiceRecorder.stop();
        mVoiceState = STATE_CANCEL;

        if (!checkConnection(mCurrentDeviceInfo)) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_CANCEL, CODE_FAILURE, "no connection");
            return;
        }

        cancelJNIProxy(mCurrentDeviceInfo);
    }

    // 内部取消，不回调结果
    private void cancelInner() {
        MyLog.info(TAG, "cancelInner");

        // Same steps as cancel but with no listener callback. Used by the connection callbacks,
        // which report their own result.
        if (STATE_START != mVoiceState && STATE_STOP != mVoiceState) {
            return;
        }

        mVoiceRecorder.stop();
        mVoiceState = STATE_CANCEL;

        if (!checkConnection(mCurrentDeviceInfo)) {
            return;
        }

        cancelJNIProxy(mCurrentDeviceInfo);
    }

    public void sendAudioData(byte[] audio, int numBytes) {

        // Frames are dropped with only a log when there is no device or the session is not in
        // START, including after stop or cancel.
        if (null == mCurrentDeviceInfo) {
            MyLog.warning(TAG, "mCurrentDeviceInfo is null, skip send");
            return;
        }

        if (STATE_START != mVoiceState) {
            MyLog.warning(TAG, "mVoiceState is not STATE_START, skip send");
            return;
        }

        // numBytes is passed on unchanged, so it may be smaller than audio.length.
        sendAudioDataJNIProxy(mCurrentDeviceInfo, audio, numBytes);
    }

    public void connectLastDevice() {
        // The last device is recorded only after a successful voice_connect reply, so this
        // reconnects to the last device that finished the voice handshake.
        DeviceInfo deviceInfo = ConnectManager.getInstance().getLastConnectedDevice();
        if (null != deviceInfo) {
            MyLog.info(TAG, "connectLastDevice deviceInfo ip: "
                    + deviceInfo.ipAddr + ", port: " + deviceInfo.port);
            connect(deviceInfo);
        } else {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_CONNECT, CODE_FAILURE, "no device has been connected");
        }
    }

    public void sendInputCommand(String command) {
        // Connection is checked before the command text, so an empty command while disconnected
        // reports "no connection".
        if (!checkConnection(mCurrentDeviceInfo)) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_COMMAND, CODE_FAILURE, "no connection");
            return;
        }

        if (TextUtils.isEmpty(command)) {
            notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_COMMAND, CODE_FAILURE, "no input");
            return;
        }

        sendInputCommandJNIProxy(mCurrentDeviceInfo, command);
    }

    /**
     * Requires exactly CONNECTED in the map; for example, CONNECTING or CONNECT_TIMEOUT for the
     * same "ip_port" returns false.
     */
    private boolean checkConnection(DeviceInfo deviceInfo) {
        if (null != deviceInfo) {
            String key = deviceInfo.ipAddr + "_" + deviceInfo.port;
            return TextUtils.equals(mDeviceMap.get(key), DEVICE_STATE_CONNECTED);
        } else {
            return false;
        }
    }

    private boolean startPermissionsActivity() {
        // Returns false without launching anything when init has not supplied a context.
        return null != mContext && PermissionsActivity.startActivityForResult(
                mContext, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * Wraps a locally produced outcome in a VoiceOpResult with the same type, code and message, so
     * it matches the shape of device replies.
     */
    private void notifyVoiceOpResult(DeviceInfo deviceInfo, int type, int code, String msg) {
        MyLog.info(TAG, "notifyVoiceOpResult");
        VoiceOpResult voiceOpResult = new VoiceOpResult();
        voiceOpResult.type = type;
        voiceOpResult.code = code;
        voiceOpResult.msg = msg;
        notifyVoiceStatusChangeInner(deviceInfo, type, code, voiceOpResult);
    }

    /**
     * Lets other code push a status through the same main-thread path, tagged with the current
     * device.
     */
    public void notifyVoiceStatusChange(int type, int code, Object obj) {
        notifyVoiceStatusChangeInner(mCurrentDeviceInfo, type, code, obj);
    }

    private void notifyVoiceStatusChangeInner(final DeviceInfo deviceInfo,
                                              final int type, final int code, final Object data) {
        // The listener field is read when the runnable runs, not when it is posted, so a listener
        // replaced in between receives the queued event.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mOnVoiceStatusChangeListener) {
                    mOnVoiceStatusChangeListener.onVoiceStatusChange(deviceInfo, type, code, data);
                }
            }
        });
    }

    /**
     * 语音识别的TM Listener
     *
     * @param deviceInfo    业务关联的设备信息
     * @param replyMessage 语音识别接口返回的消息结构
     * @param exception     返回的异常信息
     */

    @ForNativeInvoke
    public void onVoiceStatusChange(final Object deviceInfo, final Object replyMessage, final Object exception) {
        // Handling moves onto VoiceRecognizerProxy's thread, where onConnectedListener and the
        // connect timeout also run, so these updates to the map and timeout fields run one at a
        // time.
        VoiceRecognizerProxy.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // cast is unchecked, so an argument of the wrong type fails with
                // ClassCastException at these assignments.
                DeviceInfo di = cast(deviceInfo);
                TmReplyMessage message = cast(replyMessage);
                TransmissionException e = cast(exception);

                // A reply from a device other than the current one only updates that device's map
                // entry, and only for voice_connect; nothing reaches the listener.
                if (null != di && null != mCurrentDeviceInfo && !mCurrentDeviceInfo.equals(di)) {
                    MyLog.info(TAG, "voice connect other device, so return");
                    // 不是当前设备的通知，只更新该设备的状态
                    if (null != message && TextUtils.equals(message.head.cmd,
                            CMD_VOICE_CONNECT)) {
                        String key = di.ipAddr + "_" + di.port;
                        if (message.head.code == 0) { // 返回成功，认为设备连接成功
                            mDeviceMap.put(key, DEVICE_STATE_CONNECTED);
                        } else { // 返回失败，设备连接失败，标记为断开
                            mDeviceMap.put(key, DEVICE_STATE_DISCONNECT);
                        }
                    }

                    return;
                }

                // These defaults stay in place for unknown commands or a null message, and
                // TYPE_UNKNOWN then suppresses the callback.
                int type = TYPE_UNKNOWN;
                Object data = null;
                int code = CODE_SUCCESS;

                if (null == e) {

                    if (null != message) {
                        switch (message.head.cmd) {
                            case CMD_VOICE_CONNECT:

                                // Any voice_connect reply ends the handshake timeout, whether the
                                // reply reports success or failure.
                                if (null != mConnectTimeoutHelper) {
                                    VoiceRecognizerProxy.getInstance().removeCallbacks(mConnectTimeoutHelper);
                                    mConnectTimeoutHelper = null;
                                }

                                if (null != di && null != mCurrentDeviceInfo && mCurrentDeviceInfo.equals(di)) {
                                    String key = di.ipAddr + "_" + di.port;
                                    String state = mDeviceMap.get(key);
                                    // 已超时则标记为断开
                                    if (TextUtils.equals(DEVICE_STATE_CONNECT_TIMEOUT, state)) {
                                        mDeviceMap.put(key, DEVICE_STATE_DISCONNECT);
                                        return;
                                    }
                                }
                                type = TYPE_CONNECT;
                                // The device's head code becomes the callback code; 0 matches
                                // CODE_SUCCESS, anything else is treated as a failed connect.
                                code = message.head.code;
                                data = VoiceOpResult.toVoiceOpResult(type, message);

                                if (code == CODE_SUCCESS) {
                                    if (null != di) {
                                        String key = di.ipAddr + "_" + di.port;
                                        // The device counts as connected only here, after both the
                                        // link and the voice handshake succeed.
                                        mDeviceMap.put(key, DEVICE_STATE_CONNECTED);
                                        // 修改最后连接的设备
                                        ConnectManager.getInstance().setLastConnectedDevice(di);
                                    }
                                } else if (null != di) { // 返回失败，设备连接失败，标记为断开
                                    mDeviceMap.put(di.ipAddr + "_" + di.port, DEVICE_STATE_DISCONNECT);
                                }

                                break;
                            case CMD_VOICE_START:
                                type = TYPE_START;
                                code = message.head.code;
                                data = VoiceOpResult.toVoiceOpResult(type, message);
                                break;
                            case CMD_VOICE_STOP:
                                type = TYPE_STOP;
                                code = message.head.code;
                                data = VoiceOpResult.toVoiceOpResult(type, message);
                                break;
                            case CMD_VOICE_CANCEL:
                                type = TYPE_CANCEL;
                                code = message.head.code;
                                data = VoiceOpResult.toVoiceOpResult(type, message);
                                break;
                            case CMD_VOICE_COMMAND:
                                type = TYPE_COMMAND;
                                code = message.head.code;
                                data = VoiceOpResult.toVoiceOpResult(type, message);
                                break;
                            case CMD_VOICE_SPEECH:
                            case CMD_VOICE_FEEDBACK:
                            case CMD_VOICE_STATE:
                                type = TYPE_MSG;
                                code = message.head.code;
                                data = VoiceReplyMessage.toVoiceReplyMessage(message);
                                break;
                            case CMD_VOICE_ERROR:
                                code = message.head.code;
                                // A missing errCode reads as 0, which is not filtered and is
                                // reported as TYPE_ERROR.
                                int errCode = message.getInt("errCode", 0);
                                MyLog.info(TAG, "hsjtest CMD_VOICE_ERROR code" + "=" + code + ", "
                                        + "errCode=" + errCode);
                                // 10002、3101、3104错误忽略掉
                                if (errCode == 10002 || errCode == 3101 ||
                                        errCode == 3104) {
                                    return;
                                }
                                type = TYPE_ERROR;
                                String errMsg = message.getString("errMsg");
                                data = new TransmissionException(errCode, errMsg);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A transport exception takes priority over any message. code stays
                    // CODE_SUCCESS, so the listener must look at type to spot this error.
                    type = TYPE_ERROR;
                    data = e;
                }

                if (type != TYPE_UNKNOWN) {
                    notifyVoiceStatusChangeInner(di, type, code, data);
                }
            }
        });
    }

    /**
     * 连接服务器监听
     * 注意：如果不是此次连接的deviceInfo也需要能处理对应的状态，因为状态是保存的
     *
     * @param onConnectType ON_CONNECT:连接成功调用，此时deviceInfo是连接上来的设备
     *                      ON_DISCONNECT:主动断开连接或者由于网络异常等原因断开后被动调用
     * @param deviceInfo    连接或断开的设备
     * @param exceptionObj  返回的异常信息
     */
    @ForNativeInvoke
    public void onConnectedListener(final int onConnectType, final Object deviceInfo, final Object exceptionObj) {
        // Runs on VoiceRecognizerProxy's thread, like onVoiceStatusChange and the timeout.
        VoiceRecognizerProxy.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Every connect or disconnect callback cancels the pending timeout; a successful
                // link re-arms it below for the voice handshake.
                if (null != mConnectTimeoutHelper) {
                    VoiceRecognizerProxy.getInstance().removeCallbacks(mConnectTimeoutHelper);
                    mConnectTimeoutHelper = null;
                }

                if (ON_CONNECT == onConnectType) {

                    // A link from a device that is not the current one is marked DISCONNECT and
                    // not reported.
                    if (deviceInfo instanceof DeviceInfo && null != mCurrentDeviceInfo
                            && !mCurrentDeviceInfo.equals(deviceInfo)) {
                        MyLog.info(TAG, "connect other device, so return");
                        DeviceInfo di = cast(deviceInfo);
                        String key = di.ipAddr + "_" + di.port;
                        mDeviceMap.put(key, DEVICE_STATE_DISCONNECT);
                        return;
                    }

                    if (deviceInfo instanceof DeviceInfo && null == exceptionObj) {
                        MyLog.info(TAG, "onConnectedListener ON_CONNECT deviceInfo: " + deviceInfo);
                        DeviceInfo di = cast(deviceInfo);
                        // For the current device, a link after timeout is marked DISCONNECT, and a
                        // duplicate link for an already connected device is ignored.
                        if (null != mCurrentDeviceInfo && mCurrentDeviceInfo.equals(deviceInfo)) {
                            String key = di.ipAddr + "_" + di.port;
                            String state = mDeviceMap.get(key);
                            if (TextUtils.equals(DEVICE_STATE_CONNECT_TIMEOUT, state)) {
                                mDeviceMap.put(key, DEVICE_STATE_DISCONNECT);
                                return;
                            } else if (TextUtils.equals(DEVICE_STATE_CONNECTED, state)) {
                                return;
                            }
                        }

                        // 先判断是否支持语音识别的入口,不支持则标记为断开
                        if (null == di.businesses.get("voice") || di.businesses.get("voice").version <= 0) {
                            String key = ((DeviceInfo) deviceInfo).ipAddr + "_" + ((DeviceInfo) deviceInfo).port;
                            mDeviceMap.put(key, DEVICE_STATE_DISCONNECT);
                            notifyVoiceOpResult(di, TYPE_CONNECT, CODE_FAILURE, "no support voice");
                            return;
                        }

                        // Adopts the device object sent by native code and starts a fresh
                        // 10-second timeout for the voice handshake stage.
                        mCurrentDeviceInfo = cast(deviceInfo);
                        mConnectTimeoutHelper = new ConnectTimeoutHelper(mCurrentDeviceInfo, mConnectTimeoutCallback);
                        VoiceRecognizerProxy.getInstance().postDelayed(mConnectTimeoutHelper, TIMEOUT_DURATION);

                        // 发送设备信息使得注册的Listener生效
                        setSvrMsgCallbackJNIProxy(mCurrentDeviceInfo);

                        // Starts the voice handshake; its answer comes back as a "voice_connect"
                        // reply in onVoiceStatusChange.
                        connectVoiceJNIProxy(mCurrentDeviceInfo);
                    } else {
                        MyLog.info(TAG, "onConnectedListener ON_CONNECT Failure");
                        if (deviceInfo instanceof DeviceInfo) {
                            DeviceInfo di = cast(deviceInfo);
                            String key = di.ipAddr + "_" + di.port;
                            mDeviceMap.put(key, DEVICE_STATE_DISCONNECT);
                        }
                        // Stays empty when the failure carries no TransmissionException.
                        String errMsg = "";
                        if (exceptionObj instanceof TransmissionException) {
                            TransmissionException e = cast(exceptionObj);
                            e.getErrCode();
                            errMsg = e.getMessage();
                        }

                        // Order matters: cancelInner still needs mCurrentDeviceInfo. Its map entry
                        // was just set to DISCONNECT, so cancelInner stops the recorder and sets
                        // CANCEL but skips the native cancel.
                        notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_CONNECT, CODE_FAILURE, errMsg);
                        cancelInner();
                        mCurrentDeviceInfo = null;
                    }
                } else {
                    // 先将map里面的设备标记为断开
                    if (deviceInfo instanceof DeviceInfo) {
                        DeviceInfo di = cast(deviceInfo);
                        String key = di.ipAddr + "_" + di.port;
                        // Suppresses repeated disconnect callbacks: for example, a second
                        // ON_DISCONNECT for the same "ip_port" finds DISCONNECT and returns with
                        // no callback.
                        if(TextUtils.equals(DEVICE_STATE_DISCONNECT, mDeviceMap.get(key))){
                            return;
                        }else{
                            mDeviceMap.put(key, DEVICE_STATE_DISCONNECT);
                        }
                    }
                    // A disconnect of a device other than the current one only updates its map
                    // entry above; the session is left untouched.
                    if (deviceInfo instanceof DeviceInfo && null != mCurrentDeviceInfo
                            && !mCurrentDeviceInfo.equals(deviceInfo)) {
                        MyLog.info(TAG, "disconnect other device, so return");
                        return;
                    }
                    if (null == exceptionObj) {
                        MyLog.info(TAG, "onConnectedListener ON_DISCONNECT Success");
                        notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_DISCONNECT, CODE_SUCCESS, "succ");
                    } else {
                        MyLog.info(TAG, "onConnectedListener ON_DISCONNECT Failure");
                        String errMsg = "";
                        if (exceptionObj instanceof TransmissionException) {
                            TransmissionException e = cast(exceptionObj);
                            e.getErrCode();
                            errMsg = e.getMessage();
                        }
                        notifyVoiceOpResult(mCurrentDeviceInfo, TYPE_DISCONNECT, CODE_FAILURE, errMsg);
                    }
                    // Same cleanup as a failed connect: stop local recording silently, then unbind
                    // the session.
                    cancelInner();
                    mCurrentDeviceInfo = null;
                }
            }
        });
    }

    /**
     * An unchecked cast that infers T from the assignment target; a null input gives null.
     */
    private <T> T cast(Object obj) {
        if (null != obj) {
            return (T) obj;
        } else {
            return null;
        }
    }

    // JNI 接口
    private int initJNIProxy() {
        // Each JNI wrapper catches any Throwable, including UnsatisfiedLinkError when the native
        // library is absent, and returns -1 instead of throwing.
        try {
            return initJNI();
        } catch (Throwable e) {
        }
        return -1;
    }

    private int connectJNIProxy(DeviceInfo deviceInfo) {
        try {
            return connectJNI(deviceInfo);
        } catch (Throwable e) {
        }
        return -1;
    }

    private int connectVoiceJNIProxy(DeviceInfo deviceInfo) {
        try {
            return connectVoiceJNI(deviceInfo);
        } catch (Throwable e) {
        }
        return -1;
    }

    private void setSvrMsgCallbackJNIProxy(DeviceInfo deviceInfo) {
        // The void variant swallows failures the same way but has no result to return.
        try {
            setSvrMsgCallbackJNI(deviceInfo);
        } catch (Throwable e) {
        }
    }

    private int disconnectJNIProxy(DeviceInfo deviceInfo) {
        try {
            return disconnectJNI(deviceInfo);
        } catch (Throwable e) {
        }
        return -1;
    }

    private int startJNIProxy(DeviceInfo deviceInfo) {
        try {
            return startJNI(deviceInfo);
        } catch (Throwable e) {
        }
        return -1;
    }

    private int stopJNIProxy(DeviceInfo deviceInfo) {
        try {
            return stopJNI(deviceInfo);
        } catch (Throwable e) {
        }
        return -1;
    }

    private int cancelJNIProxy(DeviceInfo deviceInfo) {
        try {
            return cancelJNI(deviceInfo);
        } catch (Throwable e) {
        }
        return -1;
    }

    private int sendAudioDataJNIProxy(DeviceInfo deviceInfo, byte[] audio, int size) {
        try {
            return sendAudioDataJNI(deviceInfo, audio, size);
        } catch (Throwable e) {
        }
        return -1;
    }

    private int sendInputCommandJNIProxy(DeviceInfo deviceInfo, String command) {
        try {
            return sendInputCommandJNI(deviceInfo, command);
        } catch (Throwable e) {
        }
        return -1;
    }

    /****************************JNI CMD******************************/
    private static final String CMD_VOICE_CONNECT = "voice_connect";
    /**
     * These strings are matched against message.head.cmd in onVoiceStatusChange; a command not
     * listed here produces no callback.
     */
    private static final String CMD_VOICE_START = "voice_start";
    private static final String CMD_VOICE_STOP = "voice_stop";
    private static final String CMD_VOICE_CANCEL = "voice_cancel";
    private static final String CMD_VOICE_COMMAND = "voice_command";
    private static final String CMD_VOICE_SPEECH = "voice_speech";
    private static final String CMD_VOICE_FEEDBACK = "voice_feedback";
    private static final String CMD_VOICE_STATE = "voice_state";
    private static final String CMD_VOICE_ERROR = "voice_error";

    /**
     * The natives are static, while native code reports back through the instance methods marked
     * ForNativeInvoke.
     */
    private static native int initJNI();

    private static native int connectJNI(DeviceInfo deviceInfo);

    private static native int connectVoiceJNI(DeviceInfo deviceInfo);

    private static native void setSvrMsgCallbackJNI(DeviceInfo deviceInfo);

    private static native int disconnectJNI(DeviceInfo deviceInfo);

    private static native int startJNI(DeviceInfo deviceInfo);

    private static native int stopJNI(DeviceInfo deviceInfo);

    private static native int cancelJNI(DeviceInfo deviceInfo);

    private static native int sendAudioDataJNI(DeviceInfo deviceInfo, byte[] audio, int size);

    private static native int sendInputCommandJNI(DeviceInfo deviceInfo, String cmdJson);
}
