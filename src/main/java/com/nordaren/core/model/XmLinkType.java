/*
 * Enum of four network-setup link methods, one of them QR-code scanning.
 */
package com.nordaren.core.model;

//帮助于配置网络输入密码使用
public enum XmLinkType {
    SmartLink,
    VoiceLink,
    MixLink,
    Scan_QR_Code
}
