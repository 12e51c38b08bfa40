// Stand-in for the maker's native library "remotesdk" (its Java half: stubs/native/remotesdk.c forwards
// the natives here), not the real library.
package com.lanvenex.stubs.remotesdk;

import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

/**
 * VoiceRecognizer's natives (voice remote over the LAN). Not supported by this stand-in: each call
 * says so and returns {@link #NOT_SUPPORTED}; no voice callback follows.
 */
public final class Voice {
    static final int NOT_SUPPORTED = -1;

    private Voice() {
    }

    private static int unsupported(String call, DeviceInfo device) {
        RemoteSdk.log(3, "voice is not supported by the remotesdk stand-in: " + call + " " + device);
        return NOT_SUPPORTED;
    }

    public static int initJNI() {
        return unsupported("initJNI", null);
    }

    public static int connectJNI(DeviceInfo device) {
        return unsupported("connectJNI", device);
    }

    public static int connectVoiceJNI(DeviceInfo device) {
        return unsupported("connectVoiceJNI", device);
    }

    public static void setSvrMsgCallbackJNI(DeviceInfo device) {
        unsupported("setSvrMsgCallbackJNI", device);
    }

    public static int disconnectJNI(DeviceInfo device) {
        return unsupported("disconnectJNI", device);
    }

    public static int startJNI(DeviceInfo device) {
        return unsupported("startJNI", device);
    }

    public static int stopJNI(DeviceInfo device) {
        return unsupported("stopJNI", device);
    }

    public static int cancelJNI(DeviceInfo device) {
        return unsupported("cancelJNI", device);
    }

    public static int sendAudioDataJNI(DeviceInfo device, byte[] audio, int size) {
        return unsupported("sendAudioDataJNI", device);
    }

    public static int sendInputCommandJNI(DeviceInfo device, String cmdJson) {
        return unsupported("sendInputCommandJNI", device);
    }
}
