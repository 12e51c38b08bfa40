/*
 * Runs one shell command over an already open ADB connection and returns the first piece of output
 * that contains any of the wanted keys, or the first non-empty piece when no keys are given.
 * execute opens a "shell:" stream, reads chunks until one matches, then closes the stream and
 * returns that chunk. An IOException during reading returns its message instead of throwing, and a
 * stream that closes with no match yields "fail".
 */
package com.lanvenex.remotedevicehelp.sdk.core.Adb;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbStream;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommandLine {
    private static final String TAG = "CommandLine";
    private AdbConnection mAdbConnection;
    private String mCmd;
    /**
     * Substrings to wait for in the output; null accepts the first non-empty chunk.
     */
    private String[] mResultKey;

    public CommandLine(AdbConnection connection, String cmd, String[] key) {
        mAdbConnection = connection;
        mCmd = cmd;
        mResultKey = key;
    }

    public String execute() throws IOException, InterruptedException  {
        String result = "";

        AtomicBoolean command_not_finish = new AtomicBoolean(false);
        try {
            AdbStream mAdbStream = null;
            MyLog.log(MyLog.LogType.INFOR, TAG, "CommandLine:" + mCmd);
            // An IOException from opening the stream is not caught below and reaches the caller,
            // as does an InterruptedException from read.
            mAdbStream = mAdbConnection.open("shell:" + mCmd);
            boolean isKeyOk = false;
            // Runs until a chunk matches or the remote side closes the stream.
            while (!mAdbStream.isClosed()) {
                try {
                    byte[] temp = mAdbStream.read();
                    String tempResult = new String(temp);
                    if (!TextUtils.isEmpty(tempResult)) {
                        MyLog.log(MyLog.LogType.INFOR, TAG, "CommandLine result:" + tempResult);
                        // Reset for each chunk, so matching is judged per single read; a key split
                        // across two reads is not found.
                        isKeyOk = false;
                        if (mResultKey != null) {
                            for (String Key : mResultKey) {
                                MyLog.log(MyLog.LogType.INFOR, TAG, "CommandLine need:" + Key);
                                if (tempResult.contains(Key)) {
                                    isKeyOk = true;
                                }
                            }
                        } else {
                            isKeyOk = true;
                        }

                        if (isKeyOk) {
                            MyLog.log(MyLog.LogType.INFOR, TAG, "CommandLine result:" + tempResult);
                            mAdbStream.close();
                            result = tempResult;
                            break;
                        } else {
                            continue;
                        }
                    }
                } catch (IOException err) {
                    MyLog.log(MyLog.LogType.ERROR, TAG, "IOException:" + err.getMessage());
                    // The exception text becomes the result, so callers get a string rather than
                    // an exception.
                    result = err.getMessage();
                    return result;
                }
            }
        } finally {
            command_not_finish.set(true);
        }
        // Empty here means the stream closed before any chunk matched.
        if (TextUtils.isEmpty(result)) {
            result = "fail";
        }
        return result;
    }

}
