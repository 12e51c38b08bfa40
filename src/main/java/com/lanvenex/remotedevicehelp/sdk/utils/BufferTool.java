/*
 * Builds encoded IbPacket buffers for three message kinds: heartbeat, connect and keypad. Each
 * builder sets a packet type constant, the shared reserve value, the caller's sequence number and
 * a payload, then returns what IbPacket.encode() produces.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import com.lanvenex.remotedevicehelp.sdk.model.IbPacket;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Random;

public class BufferTool {

    private static final int sAliveType = 0;

    private static final int sConnetType = 1;

    private static final int sKeypadType = 0x107;

    /**
     * Drawn once when the class loads, from 0 to 1073741822 (nextInt's bound of 2^30 - 1 is
     * exclusive), and then put in every packet these methods build.
     */
    private static final int sPakcetReserve = new Random().nextInt((int) (Math.pow(2, 30) - 1));

    /**
     * 获取一个心跳的byteBuffer
     * @param seq  包的序号
     * @return  心跳byteBuffer
     */
    public static final ByteBuffer obtainAliveByteBuffer(int seq) {
        IbPacket ibPacketAlive = new IbPacket(sAliveType, sPakcetReserve, seq, new byte[0]);
        return ibPacketAlive.encode();
    }

    /**
     * 获得一个connect包的buffer
     * @param seq 包的序号
     * @return  返回connect包的buffer
     */
    public static final ByteBuffer obtainConnectByteBuffer(int seq) {
        IbPacket ibPacket = new IbPacket(sConnetType, sPakcetReserve, seq, new byte[0]);
        return ibPacket.encode();
    }

    /**
     * 获得发送按键的byteBuffer
     * @param value  按键值
     * @param seq  包的序号
     * @param action   按压
     * @return  keypad的byteBuffer
     */
    public static final ByteBuffer obtainKeypadByteBuffer(int value, int seq, int action) {
        // The payload is a bracketed number list as text; for example, value 19 and action 1 give
        // "[1,19,0,0,1]".
        String keypadJsonString = String.format(Locale.US,"[%d,%d,%d,%d,%d]", 1, value, 0,0, action);
        byte[] array = keypadJsonString.getBytes();
        IbPacket ibPacketKeyPad = new IbPacket(sKeypadType, sPakcetReserve, seq, array);
        return ibPacketKeyPad.encode();
    }
}
