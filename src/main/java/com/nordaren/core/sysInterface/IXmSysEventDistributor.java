package com.nordaren.core.sysInterface;

import com.nordaren.core.event.XmSysEvent;

/**
 * 系统监听接口，用于注册监听系统各个注视点。
 */
public interface IXmSysEventDistributor {
    /**
     * 设备增加事件
     *
     * @param callback XmSysEvent.DevAddListener   设备事件增加的callback
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnDevAddListener(XmSysEvent.DevAddListener callback);

    /**
     * 设备删除事件
     *
     * @param callback XmSysEvent.DevDeleteListener   设备事件增加的callback
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnDevDeleteListener(XmSysEvent.DevDeleteListener callback);

    /**
     * 设备重命名事件
     *
     * @param callback XmSysEvent.DevRenameListener   设备事件增加的callback
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnDevRenameListener(XmSysEvent.DevRenameListener callback);

    /**
     * P2P 帐号密码被修改后回调
     *
     * @param callback XmSysEvent.PswModifyListener   设备事件增加的callback
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnPswModifyListener(XmSysEvent.PswModifyListener callback);

    /**
     * P2P 的设备上下线事件
     *
     * @param callback XmSysEvent.DevOnlineStateListener   设备事件增加的callback
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnDevOnlineStateListener(XmSysEvent.DevOnlineStateListener callback);

    /**
     * P2P 的邀请事件
     *
     * @param callback XmSysEvent.InviteListener    P2P 的邀请事件增加的callback
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnInviteListener(XmSysEvent.InviteListener callback);

    /**
     * P2P 的邀请回复事件
     *
     * @param callback XmSysEvent.InviteUpAckListener    P2P 的邀请回复事件增加的callback
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnInviteUpAckListener(XmSysEvent.InviteUpAckListener callback);

    /**
     * 录像拉流 或者 回放完成的回调
     *
     * @param callback XmSysEvent.PlaybackCompleteListener    录像拉流 或者 回放完成的回调
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnPlaybackCompleteListener(XmSysEvent.PlaybackCompleteListener callback);

    /**
     * 实时监听数据包的数据量，数据包太小会影响视频的流畅度
     *
     * @param callback XmSysEvent.FrameDateLengthListener    数据包数据量的回调
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnFrameDateLengthListener(XmSysEvent.FrameDateLengthListener callback);

    /**
     * 本地监听报警的回调
     *
     * @param callback XmSysEvent.AlarmListener    监听报警回调函数
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnAlarmListener(XmSysEvent.AlarmListener callback);

    /**
     * IOT 设备的在线监听
     *
     * @param callback XmSysEvent.IotOnlineStateListener    IOT 上下线事件的回调函数
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnIotOnlineStateListener(XmSysEvent.IotOnlineStateListener callback);

    /**
     * 取消用户注册的P2P 下线监听
     *
     * @param callback XmSysEvent.DevOnlineStateListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnDevOnlineStateListener(XmSysEvent.DevOnlineStateListener callback);

    /**
     * 解注册邀请事件
     *
     * @param callback XmSysEvent.InviteListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnInviteListener(XmSysEvent.InviteListener callback);

    /**
     * 解注册邀请回复事件
     *
     * @param callback XmSysEvent.InviteUpAckListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnInviteUpAckListener(XmSysEvent.InviteUpAckListener callback);

    /**
     * 解注册 录像拉流 或者 回放完成的监听回调函数
     *
     * @param callback XmSysEvent.PlaybackCompleteListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnPlaybackCompleteListener(XmSysEvent.PlaybackCompleteListener callback);

    /**
     * 解注册 实时监听数据包的数据量 监听回调函数
     *
     * @param callback XmSysEvent.FrameDateLengthListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnFrameDateLengthListener(XmSysEvent.FrameDateLengthListener callback);

    /**
     * 解注册 账号密码修改监听的回调
     *
     * @param callback XmSysEvent.PswModifyListener  账号密码修改返回
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnPswModifyListener(XmSysEvent.PswModifyListener callback);

    /**
     * 解注册 设备增加监听的回调函数
     *
     * @param callback XmSysEvent.DevAddListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnDevAddListener(XmSysEvent.DevAddListener callback);

    /**
     * 解注册 设备重命名监听的回调函数
     *
     * @param callback XmSysEvent.DevRenameListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnDevRenameListener(XmSysEvent.DevRenameListener callback);

    /**
     * 解注册 P2P 设备删除的回调函数
     *
     * @param callback XmSysEvent.DevDeleteListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnDevDeleteListener(XmSysEvent.DevDeleteListener callback);

    /**
     * 解注册 本地报警监听的回调函数
     *
     * @param callback XmSysEvent.AlarmListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnAlarmListener(XmSysEvent.AlarmListener callback);

    /**
     * 解注册 IOT 设备的在线回调函数
     *
     * @param callback XmSysEvent.IotOnlineStateListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnIotOnlineStateListener(XmSysEvent.IotOnlineStateListener callback);

    /**
     * 注册sdk 登陆监听事件
     *
     * @param callback XmSysEvent.LoginedListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnLoginedListener(XmSysEvent.LoginedListener callback);

    /**
     * 解注册sdk 登陆监听事件
     *
     * @param callback XmSysEvent.LoginedListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnLoginedListener(XmSysEvent.LoginedListener callback);

    /**
     * 注册sdk 初始化监听事件
     *
     * @param callback XmSysEvent.InitedListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnInitedListener(XmSysEvent.InitedListener callback);

    /**
     * 解注册sdk 初始化监听事件
     *
     * @param callback XmSysEvent.InitedListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnInitedListener(XmSysEvent.InitedListener callback);


    /**
     * 注册 退出监听事件
     *
     * @param callback XmSysEvent.LogoutedListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnLogoutedListener(XmSysEvent.LogoutedListener callback);

    /**
     * 解注册 退出监听事件
     *
     * @param callback XmSysEvent.LogoutedListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnLogoutedListener(XmSysEvent.LogoutedListener callback);


    /**
     * 注册sdk 注册监听事件
     *
     * @param callback XmSysEvent.AccountRegisteredListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnAccountRegisteredListener(XmSysEvent.AccountRegisteredListener callback);

    /**
     * 解注册 注册监听事件
     *
     * @param callback XmSysEvent.AccountRegisteredListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnAccountRegisteredListener(XmSysEvent.AccountRegisteredListener callback);

    /**
     * 监听debug日志
     *
     * @param callback XmSysEvent.DebugListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean registerOnDebugListener(XmSysEvent.DebugListener callback);

    /**
     * 解注册debug日志
     *
     * @param callback XmSysEvent.DebugListener
     * @return boolean  事件处理结果 true 代表处理成功，false 代表失败
     */
    boolean unregisterOnDebugListener(XmSysEvent.DebugListener callback);


    /**
     *注册 ffmoeg 解码失败的回调
     *
     * @param listener
     * @return
     */

    boolean registerOnXmFFmpegDecodeErrListener(XmSysEvent.XmFFmpegDecodeErrListener listener);


    /**
     * 取消注册解码失败的回调
     *
     * @param listener
     * @return
     */

    boolean unregisterOnXmFFmpegDecodeErrListener(XmSysEvent.XmFFmpegDecodeErrListener listener);


    /**
     *注册 设备管理链接断开 回调
     *
     * @param listener
     * @return
     */
    boolean registerOnMgrDisconnectListener(XmSysEvent.MgrDisconnectListener listener);


    /**
     * 取消注册 设备管理链接断开 回调
     *
     * @param listener
     * @return
     */

    boolean unregisterOnMgrDisconnectListener(XmSysEvent.MgrDisconnectListener listener);

    /**
     * 注册 p2p 开启失败的回调
     *
     * @param listener
     * @return
     */
    boolean registerOnPlayDisconnectListener(XmSysEvent.PlayDisconnectListener listener);

    /**
     * 取消注册p2p 开启失败的回调
     *
     * @param listener
     * @return
     */

    boolean unregisterOnPlayDisconnectListener(XmSysEvent.PlayDisconnectListener listener);

    /**
     * 本地存储索引文件下载
     *
     * @param mObj
     * @return
     */
    boolean registerOnNetTfIndexFileInfoListener(XmSysEvent.NetTfIndexFileInfoListener mObj);

    /**
     * 取消注册 本地存储索引文件下载
     *
     * @param mObj
     * @return
     */
    boolean unregisterOnNetTfIndexFileInfoListener(XmSysEvent.NetTfIndexFileInfoListener mObj);

    /**
     * 报警文件下载
     *
     * @param mObj
     * @return
     */
    boolean registerOnAlarmDownListener(XmSysEvent.AlarmDownListener mObj);


    /**
     * 注册native 突然奔溃的回调
     *
     * @param mObj
     * @return
     */
    boolean registerOnNativeCrashListener(XmSysEvent.NativeCrashListener mObj) ;

    /**
     * 取消注册native 突然奔溃的回调
     *
     * @param mObj
     * @return
     */
    boolean unregisteOnNativeCrashListener(XmSysEvent.NativeCrashListener mObj) ;

    /**
     * 取消报警文件下载接口
     *
     * @param mObj
     * @return
     */
    boolean unregisterOnAlarmDownListener(XmSysEvent.AlarmDownListener mObj);

    /**
     * 注册当前宽带是否存在穿透NAT的监听
     *
     * @param mObj
     * @return
     */

    boolean registerOnRealPlayWanToLanListener(XmSysEvent.RealPlayWanToLanListener mObj);

    /**
     * 取消当前宽带是否存在穿透NAT的监听
     *
     * @param mObj
     * @return
     */

    boolean unregisterRealPlayWanToLanListener(XmSysEvent.RealPlayWanToLanListener mObj);
}
