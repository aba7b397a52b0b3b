/*
 * Carries the user name of the request through a plain getter and setter, unchecked.
 */
package com.nordaren.core.model;

/**
 * 获取验证码请求
 */
public class xmVerifycodeREQ {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
