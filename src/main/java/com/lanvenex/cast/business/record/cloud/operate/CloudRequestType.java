/*
 * Maps each cloud request to an operation family and two integer codes, a follow command and a
 * history command. The codes are the ordinals of FollowCMD and HistoryCMD. History requests set
 * only the history code and follow requests set only the follow code; the unused one is the NONE
 * ordinal, 0. Both child-history requests carry 0 for both codes, so they differ from each other
 * only by the enum constant itself.
 */
package com.lanvenex.cast.business.record.cloud.operate;

public enum CloudRequestType {
    /**
     * 上报视频历史
     */
    CLOUD_REQUEST_HISTORY_ADD(CloudOperateType.CLOUD_REQUEST_HISTORY, FollowCMD.FOLLOW_CMD_NONE, HistoryCMD.HISTORY_CMD_ADD),

    /**
     * 删除视频历史
     */
    CLOUD_REQUEST_HISTORY_DEL(CloudOperateType.CLOUD_REQUEST_HISTORY, FollowCMD.FOLLOW_CMD_NONE, HistoryCMD.HISTORY_CMD_DELETE),

    /**
     * 清空历史记录
     */
    CLOUD_REQUEST_HISTORY_CLEAN(CloudOperateType.CLOUD_REQUEST_HISTORY, FollowCMD.FOLLOW_CMD_NONE, HistoryCMD.HISTORY_CMD_CLEAN),

    /**
     * 续播信息
     */
    CLOUD_REQUEST_HISTORY_CONTINUE(CloudOperateType.CLOUD_REQUEST_HISTORY, FollowCMD.FOLLOW_CMD_NONE, HistoryCMD.HISTORY_CMD_CONTINUE),

    /**
     * 拉取历史记录列表
     */
    CLOUD_REQUEST_HISTORY_GETLIST(CloudOperateType.CLOUD_REQUEST_HISTORY, FollowCMD.FOLLOW_CMD_NONE, HistoryCMD.HISTORY_CMD_GETLIST),

    /**
     * 拉取所有历史记录列表数据
     */
    CLOUD_REQUEST_HISTORY_GETALL(CloudOperateType.CLOUD_REQUEST_HISTORY, FollowCMD.FOLLOW_CMD_NONE, HistoryCMD.HISTORY_CMD_GETALL),

    /**
     * 添加关注
     */
    CLOUD_REQUEST_FOLLOW_ADD(CloudOperateType.CLOUD_REQUEST_FOLLOW, FollowCMD.FOLLOW_CMD_ADD, HistoryCMD.HISTORY_CMD_NONE),

    /**
     * 取消关注
     */
    CLOUD_REQUEST_FOLLOW_CANCEL(CloudOperateType.CLOUD_REQUEST_FOLLOW, FollowCMD.FOLLOW_CMD_DELETE, HistoryCMD.HISTORY_CMD_NONE),

    /**
     * 清空关注
     */
    CLOUD_REQUEST_FOLLOW_CLEAN(CloudOperateType.CLOUD_REQUEST_FOLLOW, FollowCMD.FOLLOW_CMD_CLEAN, HistoryCMD.HISTORY_CMD_NONE),

    /**
     * 请求关注列表
     */
    CLOUD_REQUEST_FOLLOW_GETLIST(CloudOperateType.CLOUD_REQUEST_FOLLOW, FollowCMD.FOLLOW_CMD_GETLIST, HistoryCMD.HISTORY_CMD_NONE),

    /**
     * 校验关注
     */
    CLOUD_REQUEST_FOLLOW_VERIFY(CloudOperateType.CLOUD_REQUEST_FOLLOW, FollowCMD.FOLLOW_CMD_VERIFY, HistoryCMD.HISTORY_CMD_NONE),

    /**
     * 关注数据同步
     */
    CLOUD_REQUEST_FOLLOW_SYNC(CloudOperateType.CLOUD_REQUEST_FOLLOW, FollowCMD.FOLLOW_CMD_NOTIFY, HistoryCMD.HISTORY_CMD_NONE),

    /**
     * 添加少儿观看历史
     */
    CLOUD_REQUEST_HISTORY_CHILD_ADD(CloudOperateType.CLOUD_REQUEST_CHILD_HISTORY, FollowCMD.FOLLOW_CMD_NONE, HistoryCMD.HISTORY_CMD_NONE),

    /**
     * 少儿历史记录同步
     */
    CLOUD_REQUEST_HISTORY_CHILD_SYNC(CloudOperateType.CLOUD_REQUEST_CHILD_HISTORY, FollowCMD.FOLLOW_CMD_NONE, HistoryCMD.HISTORY_CMD_NONE);

    /**
     * Stores ordinals rather than enum values, so every code follows the declaration order of
     * FollowCMD and HistoryCMD, and reordering or inserting a constant there shifts the codes. For
     * example FOLLOW_CMD_VERIFY gives 5 and HISTORY_CMD_GETALL gives 6.
     */
    CloudRequestType(CloudOperateType operateType, FollowCMD followCMDIndex, HistoryCMD historyCMDIndex) {
        this.mOperateType = operateType;
        this.mFollowCmd = followCMDIndex.ordinal();
        this.mHistoryCmd = historyCMDIndex.ordinal();
    }

    // 操作类型
    private CloudOperateType mOperateType;

    // 关注对应的命令
    private int mFollowCmd;

    // 历史对应的命令
    private int mHistoryCmd;

    /**
     * Is 0 for every history and child-history request, since they are all built with
     * FOLLOW_CMD_NONE.
     */
    public int getFollowCmd() {
        return mFollowCmd;
    }

    /**
     * Is 0 for every follow and child-history request, since they are all built with
     * HISTORY_CMD_NONE.
     */
    public int getHistoryCmd() {
        return mHistoryCmd;
    }

    public CloudOperateType getOperateType() {
        return mOperateType;
    }
}
