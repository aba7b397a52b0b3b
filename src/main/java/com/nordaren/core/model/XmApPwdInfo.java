/*
 * Holds the PIN used as the device's password in AP mode, together with a flag that says whether
 * it is encrypted; the two constants name the flag's values.
 */
package com.nordaren.core.model;

/**
 * AP.PIN码信息
 */
public class XmApPwdInfo {
    public static final int Encrypt_Type_Unencrypted = 0;
    public static final int Encrypt_Type_Encrypted = 1;//加密
    private int encrypt_type;  // 0	无加密 1	加密
    private String password;  // PIN码，设备AP模式下的密码
    private int reserve1; // 保留
    private int reserve2;
    /**
     * A new empty instance has encrypt_type 0, which equals Encrypt_Type_Unencrypted, and a null
     * password.
     */
    public XmApPwdInfo(){}
    public XmApPwdInfo(int encrypt_type, String password, int reserve1, int reserve2) {
        this.encrypt_type = encrypt_type;
        this.password = password;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
    }

    public int getEncrypt_type() {
        return encrypt_type;
    }

    public void setEncrypt_type(int encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }
}
