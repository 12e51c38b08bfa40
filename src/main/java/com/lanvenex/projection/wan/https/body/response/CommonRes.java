/*
 * Generic reply with a type and a result, parsed by BaseRequest.
 */
package com.lanvenex.projection.wan.https.body.response;

import com.lanvenex.projection.wan.websocket.entity.Result;

public class CommonRes {
    public String type;

    public Result result;
}
