package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmPtzMode;
import com.nordaren.core.view.decoderView.PanoramaController;

/**
 * 播放控制接口
 */
public interface IXmPTZPlayCtrl extends IXmSecurityPlayCtrl
{

    /**
     * Synchronous state query with no listener, usable before calling startPTZ or stopPTZ.
     */
    boolean isPTZPlaying();

    /**
     * 设置PTZ图片存储路径
     *
     * @param path
     */
    void setPtzSubPicSavePath(String path);

    /**
     * 启动旋转
     *
     * @param channel     int  需要旋转的通道，只有单通道传0
     * @param type        String   传left 左旋转；传right 右旋转 ；传up 向上旋转；传down 向下旋转
     * @param mode        XmPtzMode   Step 步进模式旋转  Run 连续运行模式旋转
     * @param needComplte
     * @return
     */
    boolean startPTZ(int channel, String type, XmPtzMode mode, boolean needComplte);

    /**
     * 停止旋转
     *
     * @param onXmSimpleListener OnXmSimpleListener  停止旋转的回调函数
     * @return
     */
    boolean stopPTZ(OnXmSimpleListener onXmSimpleListener);

    /**
     * 拼接多张照片
     *
     * @param controller PanoramaController 全景图控制，用来控制全景的位置
     * @param picUrl     String   图片存储的路径，必须在xmPTZStartPlay 第二个参数中指定的路径才有效
     * @return
     */
    boolean playUnionPicture(PanoramaController controller, String picUrl);

    /**
     * Has the same parameter shape as setOwnerAccount inherited from IXmSecurityPlayCtrl, but is
     * declared separately for real play. Setting one does not imply the other is set.
     */
    boolean setRealPlayOwnerAccount(int owner, String accountName);

    /**
     * Real-play counterpart of the inherited setSecurityPsw(String). Keep both in step when
     * credentials change.
     */
    boolean setRealPlaySecurityPsw(String securityPwd);

    //同一次云台操作任务是否part4阶段已经失败
    boolean isCaptureTaskCompleted();

    //part4阶段失败后是否继续任务,1可以继续执行. 说明这个失败和云台的私有协议有关,和云端握手错误直接返回false不一样.
    boolean contineAtLastErrorStep();

    /**
     * 注册PTZ 的状态监听
     *
     * @param listener
     */
    void registerOnPTZProcessListener(OnPTZProcessListener listener);

    /**
     * 解注册PTZ 的状态监听
     *
     * @param listener
     */
    void unregisterOnPTZProcessListener(OnPTZProcessListener listener);

}
