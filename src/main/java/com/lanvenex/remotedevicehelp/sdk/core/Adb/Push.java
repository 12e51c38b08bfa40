/*
 * Sends one local file to a device path through an ADB "sync:" stream and reports progress and the
 * outcome to an optional callback. execute writes a SEND packet with the path and mode, streams
 * the file as DATA packets of up to 64 KiB, ends with DONE, then reads the device's eight-byte
 * reply. Every packet is built by packet or header and handed to write, which slices it to the
 * connection's message size. readAtLeast and readInt decode the reply.
 */
package com.lanvenex.remotedevicehelp.sdk.core.Adb;

import com.lanvenex.common.MyLog;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Pushes a local file to the device over an ADB "sync:" stream (SEND, DATA..., DONE, then the
 * device's OKAY or FAIL), like "adb push".
 */
public class Push {
    private static final String TAG = "Push";
    /** Largest DATA chunk the sync protocol allows. */
    private static final int SYNC_DATA_MAX = 64 * 1024;
    /** rw-r--r-- */
    private static final int FILE_MODE = 0644;

    private final AdbConnection mAdbConnection;
    private final File mLocalFile;
    private final String mRemotePath;
    /**
     * May be null; every use below checks it first.
     */
    private final IAdbPushCallBack mCallBack;

    /** True once the device has answered OKAY for the whole file. */
    public boolean mIsSucc = false;

    public Push(AdbConnection connection, File localFile, String remotePath, IAdbPushCallBack callBack) {
        mAdbConnection = connection;
        mLocalFile = localFile;
        mRemotePath = remotePath;
        mCallBack = callBack;
    }

    /**
     * Runs the whole transfer on the caller's thread and blocks until the device replies. An
     * IOException or InterruptedException propagates without onPushed being called, so a caller
     * must handle the exception as well as the callback.
     */
    public void execute() throws IOException, InterruptedException {
        MyLog.log(MyLog.LogType.INFOR, TAG, "push " + mLocalFile + " to " + mRemotePath);
        // Largest payload of one ADB message on this connection; write uses it to slice every
        // packet.
        int maxData = mAdbConnection.getMaxData();
        // Taken once before sending and passed unchanged as total to every onPushing call.
        long total = mLocalFile.length();
        long current = 0;
        AdbStream stream = mAdbConnection.open("sync:");
        try (InputStream in = new FileInputStream(mLocalFile)) {
            // The SEND payload is "path,mode" with the mode in decimal: the octal literal 0644
            // equals 420, so a push to /sdcard/a.txt sends "/sdcard/a.txt,420".
            write(stream, packet("SEND", (mRemotePath + "," + FILE_MODE).getBytes(StandardCharsets.UTF_8)), maxData);
            byte[] buf = new byte[SYNC_DATA_MAX];
            int len;
            while ((len = in.read(buf)) != -1) {
                // Copied into an exact-length array because packet takes the length from the
                // array, so a short last read of 1000 bytes must not send a 64 KiB payload.
                byte[] chunk = new byte[len];
                System.arraycopy(buf, 0, chunk, 0, len);
                write(stream, packet("DATA", chunk), maxData);
                current += len;
                if (mCallBack != null) {
                    // Reported after each chunk is written; a 150000-byte file reports 65536,
                    // 131072, then 150000. An empty file sends no DATA and reports nothing here.
                    mCallBack.onPushing(total, current);
                }
            }
            // DONE carries the modification time in seconds instead of a length; lastModified()
            // gives 0 when it cannot be read, and then 0 is sent.
            write(stream, header("DONE", (int) (mLocalFile.lastModified() / 1000)), maxData);

            // The reply header is a 4-byte id followed by a little-endian 4-byte length.
            byte[] reply = readAtLeast(stream, new ByteArrayOutputStream(), 8);
            String id = new String(reply, 0, 4, StandardCharsets.US_ASCII);
            if ("OKAY".equals(id)) {
                mIsSucc = true;
                quietQuit(stream, maxData);
                if (mCallBack != null) {
                    mCallBack.onPushed(0, "succ");
                }
            } else {
                // Any id other than OKAY is handled as a failure; bytes 0c 00 00 00 here mean a
                // 12-byte message follows.
                int msgLen = readInt(reply, 4);
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                // The header is kept so the message starts at offset 8 of the combined bytes, and
                // any extra bytes from the last read stay in place.
                all.write(reply);
                byte[] full = readAtLeast(stream, all, 8 + msgLen);
                String msg = new String(full, 8, msgLen, StandardCharsets.UTF_8);
                MyLog.log(MyLog.LogType.ERROR, TAG, "push " + id + ": " + msg);
                quietQuit(stream, maxData);
                if (mCallBack != null) {
                    mCallBack.onPushed(1, msg);
                }
            }
        } finally {
            // Both answer paths already close the stream in quietQuit; this also covers an
            // exception and a local file that fails to open.
            if (!stream.isClosed()) {
                stream.close();
            }
        }
    }

    /**
     * Ends the sync session with QUIT and closes the stream. Errors are only logged, so an outcome
     * already decided is still reported through the callback.
     */
    private static void quietQuit(AdbStream stream, int maxData) {
        try {
            write(stream, header("QUIT", 0), maxData);
            stream.close();
        } catch (Exception e) {
            MyLog.log(MyLog.LogType.WARNING, TAG, "quit: " + e.getMessage());
        }
    }

    /** Sync packets are a byte stream, so one packet may go out in several ADB messages. */
    private static void write(AdbStream stream, byte[] data, int maxData) throws IOException, InterruptedException {
        // When the connection reports no positive size, the packet goes out in 4096-byte pieces. A
        // full DATA packet of 65544 bytes then becomes 16 pieces of 4096 and one of 8.
        int step = maxData > 0 ? maxData : 4096;
        for (int off = 0; off < data.length; off += step) {
            int n = Math.min(step, data.length - off);
            byte[] part = new byte[n];
            System.arraycopy(data, off, part, 0, n);
            stream.write(part);
        }
    }

    /**
     * Each stream.read() appends a whole block, so the returned array can be longer than size;
     * callers use only the bytes they need from the front.
     */
    private static byte[] readAtLeast(AdbStream stream, ByteArrayOutputStream out, int size) throws IOException, InterruptedException {
        while (out.size() < size) {
            out.write(stream.read());
        }
        return out.toByteArray();
    }

    private static byte[] header(String id, int value) {
        byte[] h = new byte[8];
        // Only the first four bytes of id are copied; every id used here is four ASCII letters.
        System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, h, 0, 4);
        // Little-endian: 20 becomes 14 00 00 00, the order readInt reverses.
        h[4] = (byte) value;
        h[5] = (byte) (value >> 8);
        h[6] = (byte) (value >> 16);
        h[7] = (byte) (value >> 24);
        return h;
    }

    private static byte[] packet(String id, byte[] payload) {
        byte[] p = new byte[8 + payload.length];
        // The header length is the payload size, so a 20-byte SEND payload gives a 28-byte packet.
        System.arraycopy(header(id, payload.length), 0, p, 0, 8);
        System.arraycopy(payload, 0, p, 8, payload.length);
        return p;
    }

    private static int readInt(byte[] b, int off) {
        // Masking with 0xff stops sign extension, so a byte 0xff adds 255 instead of -1.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /**
     * onPushing gets the file length and the bytes sent so far; onPushed gets 0 with "succ" on
     * success, or 1 with the device's message on failure.
     */
    public interface IAdbPushCallBack {
        void onPushing(long total, long current);

        void onPushed(int code, String msg);
    }
}
