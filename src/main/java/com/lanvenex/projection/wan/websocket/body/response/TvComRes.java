/*
 * Reply to a command, with type, category and a Result.
 */
package com.lanvenex.projection.wan.websocket.body.response;

import com.lanvenex.projection.wan.websocket.entity.Result;

public class TvComRes {

    public String type;

    public String category;

    public Result result;

}
