/*
 * Pairs two int result codes from one cloud call, a device-side code and a server-side one, set
 * together by the two-argument constructor or separately by the setters, with neither value
 * checked.
 */
package com.nordaren.core.model;

public class XmCloudResultCode {
    private int curlCode ; //本地返回码
    private int retCode; //后台错误码

    public XmCloudResultCode() {
    }

    public XmCloudResultCode(int curlCode, int retCode) {
        this.curlCode = curlCode;
        this.retCode = retCode;
    }

    public int getCurlCode() {
        return curlCode;
    }

    public void setCurlCode(int curlCode) {
        this.curlCode = curlCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }
}
