/*
 * Groups cloud requests into three operation families: watch history, follows and child watch
 * history.
 */
package com.lanvenex.cast.business.record.cloud.operate;

public enum CloudOperateType {
    // 历史
    CLOUD_REQUEST_HISTORY,

    // 关注
    CLOUD_REQUEST_FOLLOW,

    // 少儿历史
    CLOUD_REQUEST_CHILD_HISTORY,
}
