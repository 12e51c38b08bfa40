/*
 * Recording parameters: 16 kHz mono 16-bit PCM, read in 1024-byte chunks of 512 samples, or 32 ms,
 * each.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

import android.media.AudioFormat;

public class VoiceRecorderConfig {
    public static final int AUDIO_SAMPLE_RATE = 16000;
    public static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int READ_BUFFER_SIZE = 1024;
    public static final boolean READ_BUFFER_REUSED = false;
}
