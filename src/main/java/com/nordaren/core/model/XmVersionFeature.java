/*
 * Lists eleven version features, each carrying an int value equal to its declaration position, 0
 * through 10.
 */
package com.nordaren.core.model;

public enum  XmVersionFeature {
    Version_Encryption(0),

    Version_ShakeTrace(1),

    Version_TfAndMicro(2),

    Version_PTZGuardAndAp(3),

    Version_NetTfIndexFile(4),

    Version_FireSmart(5),

    Version_MinCloudIPCVersion6(6),

    Version_V31270(7),
    /**
     * vr支持。
     */
    Version_VRTSP(8),

    /**
     * 是否能够设置为tf卡和云存同时索引
     */
    Version_BothTfCloudAlarm(9),

    /**
     * 是否支持呼叫组合报警
     */
    VERSION_SUPPORT_CALL_COMBINE_ALARM(10),
    ;
    /**
     * Set by the constructor to the explicit number, which stays put if constants are reordered,
     * unlike ordinal().
     */
    public int value;
    XmVersionFeature(int value){
        this.value = value;
    }
}
