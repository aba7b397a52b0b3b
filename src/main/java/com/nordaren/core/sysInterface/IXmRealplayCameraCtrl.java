package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.view.decoderView.PanoramaController;

/**
 * 直播控制接口
 */
public interface IXmRealplayCameraCtrl extends
        INordaRenCaptureCtrl, INordaRenCtrl,
        INordaRenRecordCtrl, INordaRenStreamCalculator, IXmIntercepter {


    /**
     * 将拉流模式加入直播，并拉取小流的数据，使用默认的拉流快速模式
     *
     * @param mode           XmPanoramaController 全景图显示方式的控制类
     * @param channel        int  视频拉流时的通道,单通道值为0
     * @param onStartResult 拉流的回调函数  若拉流失败 此函数的返回值为负数  成功拉流就表示当前流的query, query<<16+popCount  对应XmStreamQuery的具体描述；popCount表示拉流前需要调用Stop函数的次数
     * @return true 代表拉流函数已顺序执行，最终结果需要在onXmListener中查看；
     */
    boolean xmStart(PanoramaController mode, int channel, OnXmStartResultListener onStartResult);

    /**
     * 将拉流模式加入直播，并指定相应的模式拉流数据
     *
     * @param mode           XmPanoramaController 全景图显示方式的控制类
     * @param channel        int  视频拉流时的通道,单通道值为0
     * @param streamtype     int  拉流的模式，对应XmStreamMode.kSub / kMain
     * @param onXmListener 拉流的回调函数  若拉流失败 此函数的返回值为负数  成功拉流就表示当前流的query, query<<16+popCount  对应XmStreamQuery的具体描述；popCount表示拉流前需要调用Stop函数的次数
     * @return true 代表拉流函数已顺序执行，最终结果需要在onXmListener中查看；
     */
    boolean xmStart(PanoramaController mode, int channel, int streamtype, OnXmStartResultListener onXmListener);


    /**
     * 切换拉流时的模式--标清模式与高清模式
     *
     * @return boolean  true 代表成功 false 代表失败
     */
    boolean xmSwitchStream(XmStreamMode mode, OnXmSimpleListener onXmSimpleListener);

    /**
     * 截图缩小到指定的大小
     *
     * @param name     String  截图存储到本地的文件名
     * @param url      String  截图存储到本地的文件绝对路径
     * @param filePath String  截图的路径
     * @param force    boolean 是否强制删除原有的图片  true 原图片将被删除，false，原图片不被删除
     * @param listener 截图完成后的回调
     * @return
     */
    boolean xmThumbnail(String filePath, String name, String url, boolean force, OnXmListener<String> listener);

    /**
     * 截图
     *
     * @param filePath String  截图存储的路径
     * @param name     String  截图的文件名
     * @param listener 截图完成后的回调
     * @return
     */
    boolean xmCapture(String filePath, String name, int width, int height, int quality, OnXmListener<String> listener);

    /**
     * 获取流的当前模式
     *
     * @return
     */

    XmStreamMode getStreamMode();

    /**
     * 允许其他view 实现改用此接口
     *
     * @param onListener XmPlayerCtrl.OnStreamModeChangeListener
     */
    void registerOnStreamModeChangeListener(OnStreamModeChangeListener onListener);

    /**
     * 允许其他view 取消使用此接口
     *
     * @param onListener XmPlayerCtrl.OnStreamModeChangeListener
     */
    void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener onListener);

    /**
     * Returns the bytes directly instead of through a listener, unlike xmCapture and xmThumbnail,
     * which report a String path asynchronously.
     */
    byte[] xmGetJpgTail();

    /**
     * 直播旋转命令根据设备分辨率是否为1080P判断是否需要反向处理
     * @param ptzNeedRotate
     */
    void setPtzNeedRotate(boolean ptzNeedRotate);
}
