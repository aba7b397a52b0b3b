package com.nordaren.core.sysInterface;

import android.content.Context;

import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmQRCodeBindInfo;

/**
 * Network configuration flows for binding a device: plain, typed-link, AP, LAN, 4G and Wi-Fi-only
 * modes, plus control over sending and searching.
 */
public interface IXmBinderManager {
    /**
     * 开始配置
     *
     * @param mContext
     * @param uid      用户ID
     * @param vcode    的验证码
     */
    void beginWork(Context mContext, String uid, String vcode);


    /**
     * 绑定下一步，需要指定绑定类型
     *
     * @param mContext
     * @param uid
     * @param vcode
     * @param linkStatus
     */
    void beginWork(Context mContext, String uid, String vcode,XmLinkType linkStatus);

    /**
     * 判断用户是否是移动用户 4g 柜机配网
     *
     * @param mContext
     * @param uid
     * @param vcode
     */
    void beginBoYunWork(Context mContext, String uid, String vcode);

    /**
     * AP_LAN 配置
     *
     * @param mContext
     * @param ssid
     * @param pwd
     */
    void beginApWork(Context mContext, String ssid, String pwd);

 	/**
 	 * LAN configuration using the given Wi-Fi ssid and password.
 	 */
 	void beginLanWork(Context mContext, String ssid, String pwd);

    /**
     * 4G
     * 当前WiFi只连接上路由器
     *
     * @param mContext
     * @param vcode
     * @param uid
     * @return
     */
    boolean beginBaseStationSubWork(Context mContext, String vcode, int uid);

    /**
     * 柜机配网
     *
     * @param mContext
     * @param xmBindInfo
     * @return
     */
    boolean beginIpcApWork(Context mContext, XmBindInfo xmBindInfo);

    /**
     * 4G柜机 三网通
     *
     * @param mContext
     * @param xmBindInfo
     * @return
     */
    boolean begin4gCameraWork(Context mContext, XmBindInfo xmBindInfo);

    /**
     * 仅仅配置WiFi，通常是无设备无化情况下的，快速配网体验
     *
     * @param mContext
     * @param uid
     * @param vcode
     */
    void beginJustConfigWifi(Context mContext, String uid, String vcode);

    /**
     * 暂停设备搜索
     */
    void pauseWork();

    /**
     * 继续 配置
     */
    void continueWork();

    /*退出所有工作*/
    void exitAllWork();

    /*退出发送*/
    void exitSendWork();

    /*退出搜索*/
    void exitSearchWork();

    /*ipc设备配置过程过滤,由APP业务层实现*/
    void setDeviceFilter(IDeviceBindFilter l);

    /*ipc设备配置结果*/
    void setOnBindListener(OnXmBindListener l);

    /**
     * Builds the QR-code string that a device scans to bind to this user and verification code.
     */
    String createQRCodeStr(String uid, String vCode, XmQRCodeBindInfo info);

}
