/*
 * Builds a tv_list request body by filling in its own fields and then serializing itself with
 * Gson.
 */
package com.lanvenex.projection.wan.https.body.request;

import com.google.gson.Gson;
import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.manager.TagManager;
import com.lanvenex.projection.wan.websocket.entity.Tag;

import java.util.concurrent.CopyOnWriteArrayList;

public class TvListReq {
    public String type;
    public String scene;
    public PhoneInfo phone;
    public CopyOnWriteArrayList<Tag> tags;

    /**
     * 构建tv_list请求报文
     */
    public String build(PhoneInfo localPhone) {
        this.type = "tv_list";
        this.scene = "";
        //phone报文
        this.phone = localPhone;
        //tags报文
        this.tags = TagManager.getInstance().getTags();

        Gson gson = new Gson();

        // Gson drops null fields by default, so a null phone is left out of the string.
        return gson.toJson(this);
    }
}
