/*
 * Carries one code string through a plain getter and setter.
 */
package com.nordaren.core.model;

/**
 * 验证码
 */
public class xmCode {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
