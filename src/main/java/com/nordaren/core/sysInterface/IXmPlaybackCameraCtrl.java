package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.PanoramaController;

/**
 * 回放界面的具体操作
 */
public interface IXmPlaybackCameraCtrl extends
        INordaRenCaptureCtrl, INordaRenCtrl,
        INordaRenRecordCtrl, INordaRenStreamCalculator, IXmIntercepter {

    /**
     * 利用P2P 通道开始播放
     *
     * @param panorama       PanoramaController 全景图的管理
     * @param channel        int  视频拉流时的通道,单通道值为0
     * @param remote         XmRemoteFile 需要回放的数据封装，具体查看子对象的说明来封装
     * @param position       int  回放视频开始时的时间位置，单位：s
     * @param onXmListener 拉流的回调函数  若拉流失败 此函数的返回值为负数  成功拉流就表示当前流的query, query<<16+popCount  对应XmStreamQuery的具体描述；popCount表示拉流前需要调用Stop函数的次数
     * @return true 代表拉流函数已顺序执行，最终结果需要在onXmListener中查看；
     * true 也代表发生致命错误（目前为回放同时拉流个数超过上限），拉流完全不能执行，可以直接弹框提示；
     */
    boolean xmStartPlayback(PanoramaController panorama, int channel, XmRemoteFile remote, int position, OnXmListener<Integer> onXmListener);

    /**
     * 利用P2P 通道在同一通道开始播放
     *
     * @param channel        int  视频拉流时的通道,单通道值为0
     * @param remote         XmRemoteFile 需要回放的数据封装，具体查看子对象的说明来封装
     * @param position       int  回放视频开始时的时间位置 单位：s
     * @param onXmListener 拉流的回调函数  若拉流失败 此函数的返回值为负数  成功拉流就表示当前流的query, query<<16+popCount  对应XmStreamQuery的具体描述；popCount表示拉流前需要调用Stop函数的次数
     * @return true 代表拉流函数已顺序执行，最终结果需要在onXmListener中查看；
     * true 也代表发生致命错误（目前为回放同时拉流个数超过上限），拉流完全不能执行，可以直接弹框提示；
     */
    boolean xmContinewPlayback(int channel, XmRemoteFile remote, int position, OnXmListener<Integer> onXmListener);

    /**
     * 播放缓存的时间数
     *
     * @param posCb
     */
    void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback posCb);
}
