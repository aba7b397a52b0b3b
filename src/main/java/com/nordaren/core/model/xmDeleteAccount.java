/*
 * Carries only the user name of the request, unchecked, through a getter and setter.
 */
package com.nordaren.core.model;

/**
 * 注销账号请求
 */
public class xmDeleteAccount {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
