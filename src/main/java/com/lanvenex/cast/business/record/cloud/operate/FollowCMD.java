package com.lanvenex.cast.business.record.cloud.operate;

/**
 * Ordinal order is significant because CloudRequestType exposes these as int command codes.
 */
enum FollowCMD {
    // 无效值
    FOLLOW_CMD_NONE,

    // 添加关注
    FOLLOW_CMD_ADD,

    // 取消关注
    FOLLOW_CMD_DELETE,

    // 清空关注
    FOLLOW_CMD_CLEAN,

    // 请求关注列表
    FOLLOW_CMD_GETLIST,

    // 校验关注状态
    FOLLOW_CMD_VERIFY,

    // 同步通知命令
    FOLLOW_CMD_NOTIFY,
}
