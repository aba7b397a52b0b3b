/*
 * Holds a request's user name plus two strings, code1 and code2, each behind a plain getter and
 * setter, with nothing checked or derived.
 */
package com.nordaren.core.model;

/**
 * 注册账号请求
 */
public class xmAddUserREQ {
    private String userName;
    private String code1;
    private String code2;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCode1() {
        return code1;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

}
