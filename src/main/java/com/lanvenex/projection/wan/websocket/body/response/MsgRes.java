/*
 * Incoming message envelope holding type, category, the sender's and the server's sequence
 * numbers, the Source and Dest endpoints and the Msg payload. The sender's seq is text, while the
 * server's is a long.
 */
package com.lanvenex.projection.wan.websocket.body.response;

import com.google.gson.annotations.SerializedName;
import com.lanvenex.projection.wan.websocket.entity.Dest;
import com.lanvenex.projection.wan.websocket.entity.Msg;
import com.lanvenex.projection.wan.websocket.entity.Source;

public class MsgRes {

    /**
     * 消息类型
     */
    public String type;

    /**
     * 发送者seq号
     */
    @SerializedName("send_seq")
    public String sendSeq;

    /**
     * (server)收到消息的seq号
     */
    @SerializedName("recv_seq")
    public long recvSeq;

    public String category;

    public Source source;

    public Dest dest;

    public Msg msg;
    
}
