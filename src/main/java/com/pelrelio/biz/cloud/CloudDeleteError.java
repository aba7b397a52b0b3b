package com.pelrelio.biz.cloud;

/**
 * Failure reasons for cloud operations, reported through onResult.
 */
public enum CloudDeleteError {
    RESULT_ERR_TODAY,
    // 获取摄像机版本号失败
    RESULT_ERR_GET_CAMERA_VERSION,
    RESULT_ERR_NOT_CLOUD_MODE,
    // 获取摄像机存储模式失败了
    RESULT_ERR_GET_STORE_MODE_FAIL,
    RESULT_ERR_UPDATE_CLOUD_FAIL,
    // 查询报警超时了
    RESULT_ERR_CLOUD_ALARM_TIMEOUT,
    // 获取 cloud credential 失败
    RESULT_ERR_GET_CREDENTIAL_FAIL,
    // 下载 cloud 失败了
    RESULT_ERR_DOWNLOAD_FAIL,
    // 上传 cloud 失败了
    RESULT_ERR_UPLOAD_FAIL,

    RESULT_ERR_FIRMWARE_NOT_SUPPORT_CLOUD,

    RESULT_ERR_NO_RECORD_FOUND,
}
