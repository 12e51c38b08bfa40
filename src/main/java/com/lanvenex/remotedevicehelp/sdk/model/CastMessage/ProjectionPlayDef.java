/*
 * Name and value pair held by ProjectionVideoInfo as def and as defList entries.
 */
package com.lanvenex.remotedevicehelp.sdk.model.CastMessage;

public class ProjectionPlayDef {
    public String name = "";
    public String value = "";
}
