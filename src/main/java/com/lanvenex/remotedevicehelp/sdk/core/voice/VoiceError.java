/*
 * Integer result codes for the voice feature. Zero is success and errors are negative, grouped by
 * tens: -1000x for recognizer setup, -1001x for input handling and -1002x for recording.
 * VoiceRecorder reports the -1002x buffer, open, read and exception codes through its listener.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

public class VoiceError {
    public static final int SUCCESS = 0;

    // voice init error
    public static final int ERROR_RECOGNIZER_NOT_INIT = -10001;
    public static final int ERROR_RECOGNIZER_IN_KARAOK = -10002;
    public static final int ERROR_RECOGNIZER_NOT_START = -10003;
    public static final int ERROR_RECOGNIZER_NO_NETWORK = -10004;

    // take input error
    public static final int ERROR_VOICE_ID_NOT_MATCH = -10011;
    public static final int ERROR_VOICE_REQUEST_PARAMS = -10012;
    public static final int ERROR_VOICE_RESULT_PARSE = -10013;

    // record error
    public static final int ERROR_AUDIO_RECORDER_BUFFER = -10021;
    public static final int ERROR_AUDIO_RECORDER_OPEN = -10022;
    public static final int ERROR_AUDIO_RECORDER_READ = -10023;
    public static final int ERROR_AUDIO_RECORDER_EXCEPTION = -10024;
    public static final int ERROR_AUDIO_PERMISSION_DENIED = -10025;
}
