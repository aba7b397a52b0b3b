/*
 * Result of checking a picture file: a pass flag and an int error code. They stay false and 0
 * until the setters run.
 */
package com.nordaren.core.model;

/**
 * 图片文件检查结果；checkRet 为 false 时 decriptErrCode 给出解密失败的原因
 */
public class XmJpgCheckAck {
    private boolean checkRet;
    private int decriptErrCode;

    public boolean isCheckRet() {
        return checkRet;
    }

    public void setCheckRet(boolean checkRet) {
        this.checkRet = checkRet;
    }

    public int getDecriptErrCode() {
        return decriptErrCode;
    }

    public void setDecriptErrCode(int decriptErrCode) {
        this.decriptErrCode = decriptErrCode;
    }

}
