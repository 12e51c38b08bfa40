/*
 * An empty holder class with an empty nested FileWriter type; neither has fields or methods here.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

/**
 * Debug aid of VoiceRecorder: with DEBUG_SAVE_PCM_FILE on, the recorded PCM would be dumped through
 * a FileWriter. The switch is off in this build, so nothing creates one.
 */
public class VoiceRecordDebugger {

    public static class FileWriter {
    }
}
