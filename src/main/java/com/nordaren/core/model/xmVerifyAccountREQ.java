/*
 * Carries one user name; unlike the other request models here, the field and accessors spell it
 * user_name.
 */
package com.nordaren.core.model;

/**
 * 账号验证请求
 */
public class xmVerifyAccountREQ {
    private String user_name;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

}
