package com.nordaren.core.sysInterface;

/**
 * Takes still captures from a camera stream.
 */
public interface INordaRenCaptureCtrl {

    /*抓拍一张JPEG格式的图片,单次获取JPG图片数据及保存到本地文件。通过回调 callback 将保存的路径告知APP端。
    saveDir 保存到的文件路径
    radar 是否采用倍数，截图图锁------不支持
    callback  截图完成时的回调 */
    boolean xmCapture(final String uid, final String saveDir, final boolean radar, OnXmListener<String> callback);

}
