/*
 * One user a device is shared with, stored as a user name and a numeric user id, both plain
 * settable fields.
 */
package com.nordaren.core.model;

/**
 * 设备分享的用户
 */
public class XmSharedUserInfo {
    private String username;
    private int userid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

}
