/*
 * Carries the settings and request values of one log upload as public fields set by the caller.
 * Everything starts at zero or null except moduleMask, whose 0x0f is 1+2+4+8, all four modules;
 * 0x05, for example, collects only plog and ANR traces.
 */
package com.lanvenex.cast.base.log.upload;

import java.util.Map;

/**
 * Parameters of one log upload: what to collect and the values sent with it.
 */
public class LogConfig {
    /** Modules to collect: 1 plog, 2 xlog, 4 ANR traces, 8 dumps; a daily upload takes them all. */
    public int moduleMask = 0x0f;
    /** Process name prefix of the ANR traces file to pick. */
    public String processTag;
    /** Upload to the manual cgi path instead of the automatic one (feedback and other manual uploads). */
    public boolean useManualCgi;

    /** Upload type, e.g. 101 after a crash, 102 for feedback. */
    public int type;
    public int duration;
    public int startOffset;
    public int endOffset;
    public int flags;
    public int networkType;
    public String packageName;
    public String appVersion;
    /** The Q-UA query string. */
    public String commonParams;
    public String deviceId;
    public String guid;
    public String appId;
    public String openId;
    public String accessToken;
    /** The signed-in account's user id, sent as qq and userid. */
    public String qq;
    public int errCode;
    public String error;
    public int devLevel;
    /** Extra values sent with the upload; the uploader adds filesize and part. */
    public Map<String, String> extraParams;
}
