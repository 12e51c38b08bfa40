/*
 * Blocking TCP client that opens its connection in the constructor and writes raw bytes through a
 * DataOutputStream. Connect and write failures are logged and end in close() rather than being
 * thrown, so callers learn of them only through isConnected().
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import com.lanvenex.common.MyLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class SocketClient {

    public static final String TAG = "SocketClient";

    private boolean isConnected;

    private Socket mSocket;

    private DataOutputStream mOutputStream;


    /**
     * new Socket blocks until it connects or fails; after a failure the object still exists, with
     * isConnected() false.
     */
    public SocketClient(String ip,int port) {
        try {
            connect(ip, port);

        } catch (Exception e) {
            MyLog.log(MyLog.LogType.ERROR, TAG, "new SocketClient fail:" + e.getMessage());
            close();
        }


    }

    public void close() {
        isConnected = false;
        if (mSocket == null) {
            return;
        }

        try {
            mSocket.close();
        } catch (IOException e) {
            mSocket = null;
        }
    }

    public  void connect(String ip, int port) throws IOException {
        mSocket = new Socket(ip, port);

        mOutputStream = new DataOutputStream(mSocket.getOutputStream());
        isConnected = true;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void senBytes(byte[] bytes) {
        MyLog.log(MyLog.LogType.DEBUG, TAG, "senBytes arrby"+ bytes.length);

        try {
            // Null only when connecting failed before the stream was created; in that case the
            // bytes are dropped silently.
            if (mOutputStream == null) {
                return;
            }
            mOutputStream.write(bytes);
            mOutputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

}
