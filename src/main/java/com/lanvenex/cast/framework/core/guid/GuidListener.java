package com.lanvenex.cast.framework.core.guid;

/**
 * Guid请求回调
 */
public interface GuidListener {
    /**
     * Guid请求回调
     *
     * @param guid Guid ID
     * @param secret Guid 密钥
     * @param deviceId 设备ID
     * @param requestStrategy 请求策略
     * @param source GUID 来源
     */
    void onGuidResult(String guid, String secret, String deviceId, GuidConfig.RequestStrategy requestStrategy, String source);
}
