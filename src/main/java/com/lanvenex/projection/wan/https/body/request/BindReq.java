/*
 * Holds the type, scene, phone and TV fields of a bind request body.
 */
package com.lanvenex.projection.wan.https.body.request;

import com.lanvenex.projection.common.entity.PhoneInfo;
import com.lanvenex.projection.common.entity.TvInfo;

public class BindReq {
    public String type;
    public String scene;
    public PhoneInfo phone;
    public TvInfo tv;
}
