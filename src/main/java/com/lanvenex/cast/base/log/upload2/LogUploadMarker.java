package com.lanvenex.cast.base.log.upload2;

/**
 * 上传标记接口
 */
public interface LogUploadMarker {
}
