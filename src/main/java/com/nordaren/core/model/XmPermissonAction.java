package com.nordaren.core.model;

/**
 * Permission actions. Callers match on the constant names, and the order sets each ordinal.
 */
public enum XmPermissonAction {
    /**
     * These first two are group markers for settings and controls, not single actions.
     */
    Device_setActions, //设置相关操作
    Device_ctrlActions, //控制相关操作
    //设置相关操作
    Set_VolumeSwitch,   /*声音开关操作*/
    Set_BreathLightState,   /*状态灯开关操作*/
    Set_VolumeValue,    /*设置声音大小操作*/
    Set_LanguageType,   /*设置语言类型操作*/
    Set_TimezoneType,    /*设置时区操作*/
    Set_InstallState,    /*设置安装角度操作*/
    Set_ModifyDeviceName,    /*修改设备名称操作*/
    Set_Brightness,   /*亮度调整操作*/
    Set_AlarmConfig,   /*移动侦测设置操作*/
    Set_Encryption,   /*视频加密操作*/

    //控制相关操作
    Ctrl_Upgrade,    /*设备远程升级操作*/
    Ctrl_Talk,        /*设备对讲*/
    Ctrl_SwitchStream,  /*切换实时流清晰度*/
    Ctrl_Playback,       /*设备回放控制操作*/
    Ctrl_SearchRemoteFile,      /*查询远程录像*/
    Ctrl_DeleteDevice,      /*删除设备操作*/
    Ctrl_Share,             /*设备分享*/
    /**
     * Account_AddDev and Account_ModifyPsw sit among the control actions even though their names
     * say otherwise.
     */
    Account_AddDev,         /*添加设备*/
    Account_ModifyPsw,      /*修改设备密码操作*/
    Ctrl_360Union,          /*设备360球*/
    Ctrl_Reboot,            /*设备重启操作*/
    Ctrl_calibrate,         /*设备校准*/
    Ctrl_ptzguard,          /*开关ptz守望*/
    CloudFile_Buy,          /*云文件购买权限*/
    PTZTrack                /*巡航*/
}
