package com.lanvenex.cast.business.record.cloud.operate;

/**
 * Ordinal order is significant because CloudRequestType exposes these as int command codes.
 */
enum HistoryCMD {
    // 无效值
    HISTORY_CMD_NONE,

    // 上报观看历史
    HISTORY_CMD_ADD,

    // 单个删除
    HISTORY_CMD_DELETE,

    // 清空历史记录
    HISTORY_CMD_CLEAN,

    // 续播
    HISTORY_CMD_CONTINUE,

    // 拉取历史记录
    HISTORY_CMD_GETLIST,

    // 拉取历史记录所有数据
    HISTORY_CMD_GETALL,
}
