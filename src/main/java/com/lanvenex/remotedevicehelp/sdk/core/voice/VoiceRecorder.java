/*
 * Captures microphone PCM on a background thread and streams it to one listener. start marks the
 * recorder as started and submits the recording runnable to a single-thread pool shared by all
 * instances. The runnable opens an AudioRecord, reads fixed-size chunks while mIsRecording is true
 * and reports each one, then sends an end marker or an error. stop only clears mIsRecording, and
 * the runnable clears mIsStarted when it finishes, so a new start succeeds only after the previous
 * loop has exited and released the recorder.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.thread.ThreadPool;

import java.util.concurrent.ExecutorService;

public class VoiceRecorder {
    private static final boolean DEBUG_SAVE_PCM_FILE = false;
    private static final boolean DEBUG = false;

    private static final String TAG = "VoiceRecorder";

    private OnVoiceRecordListener mListener;

    /**
     * Both flags are volatile because they are written on the caller's thread and read or reset on
     * the pool thread.
     */
    private volatile boolean mIsRecording;
    private volatile boolean mIsStarted;

    private long mStartRecordTime;

    private VoiceRecordDebugger.FileWriter mFileWriter;
    private static final ExecutorService sRecordThreadPool = ThreadPool.newSinglePool("VoiceRecorder");

    public void setListener(OnVoiceRecordListener listener) {
        mListener = listener;
    }

    public void start() {
        // A second start while a run is still active is rejected with a warning, including a start
        // after stop but before the loop ends.
        if (mIsStarted) {
            MyLog.warning(TAG, "Start error! VoiceRecorder is started.");
            return;
        }
        mIsStarted = true;
        mIsRecording = true;
        mStartRecordTime = System.currentTimeMillis();

        MyLog.info(TAG, "start VoiceRecorder");

        sRecordThreadPool.execute(mRecordingRunnable);
    }

    public void stop() {
        MyLog.info(TAG, "stop VoiceRecorder, duration: " + (System.currentTimeMillis() - mStartRecordTime));
        mIsRecording = false;
    }

    private static class RecordException extends Exception {
        private int errCode = 0;

        public RecordException(int code, String message) {
            super(message);
            this.errCode = code;
        }

        public int getErrCode() {
            return errCode;
        }
    }

    private Runnable mRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            MyLog.info(TAG, "RecordingTask doInBackground start, take millis: " + (System.currentTimeMillis() - mStartRecordTime));

            AudioRecord recorder = null;
            try {
                int bufferSize = AudioRecord.getMinBufferSize(VoiceRecorderConfig.AUDIO_SAMPLE_RATE, VoiceRecorderConfig.AUDIO_CHANNEL, VoiceRecorderConfig.AUDIO_ENCODING);
                // getMinBufferSize returns a negative error value for unsupported parameters,
                // hence the check.
                if (bufferSize <= 0) {
                    throw new RecordException(VoiceError.ERROR_AUDIO_RECORDER_BUFFER, "get buffer failed: " + bufferSize);
                }

                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, VoiceRecorderConfig.AUDIO_SAMPLE_RATE,
                        VoiceRecorderConfig.AUDIO_CHANNEL, VoiceRecorderConfig.AUDIO_ENCODING, bufferSize);
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new RecordException(VoiceError.ERROR_AUDIO_RECORDER_OPEN, "open recorder failed: " + recorder.getState());
                }

                recorder.startRecording();
                MyLog.info(TAG, "RecordingTask startRecording");

                // Each pass reads up to 1024 bytes. At 16-bit mono and 16 kHz that is 512 samples,
                // or 32 ms of audio.
                while (mIsRecording) {
                    // a fresh buffer per read, since it is handed on to the listener
                    byte[] data = new byte[VoiceRecorderConfig.READ_BUFFER_SIZE];
                    int len = recorder.read(data, 0, data.length);

                    // A read of zero bytes is passed over and the loop reads again; a negative
                    // count is an error code from AudioRecord.
                    if (len > 0) {
                        if (mListener != null) {
                            mListener.onRecordReceived(data, len, false);
                        }
                    } else if (len < 0) {
                        throw new RecordException(VoiceError.ERROR_AUDIO_RECORDER_READ, "recorder read failed: " + len);
                    }
                }
                MyLog.info(TAG, "RecordingTask stopRecording");
                if (mListener != null) {
                    // The end marker is sent only after a normal exit from the loop. Error paths
                    // call onRecordError instead.
                    mListener.onRecordReceived(null, 0, true);
                }
            } catch (RecordException e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onRecordError(e.getErrCode(), "" + e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.onRecordError(VoiceError.ERROR_AUDIO_RECORDER_EXCEPTION, "" + e.getMessage());
                }
            } finally {
                if (recorder != null) {
                    // Errors from stop and release are ignored, so mIsStarted is always reset
                    // afterwards.
                    try {
                        recorder.stop();
                        recorder.release();
                    } catch (Exception e) {
                    }
                }
                mIsStarted = false;
            }
            MyLog.info(TAG, "RecordingTask doInBackground end");
        }
    };

    public interface OnVoiceRecordListener {
        void onRecordReceived(byte[] audioData, int len, boolean isLast);

        void onRecordError(int errCode, String errMsg);
    }
}
