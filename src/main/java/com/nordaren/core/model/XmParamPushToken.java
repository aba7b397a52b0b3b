/*
 * Carries what is needed to register a push token: the account, a token type code and the token
 * string. The constructor sets all three, and the setters can change them afterwards.
 */
package com.nordaren.core.model;

/**
 * 推送 token 注册参数
 */
public class XmParamPushToken {
    private String account;
    /**
     * This is a bare int; this class defines no codes for it.
     */
    private int tokenType;
    private String token;

    public XmParamPushToken(String account, int tokenType, String token) {
        this.account = account;
        this.tokenType = tokenType;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "XmParamPushToken{" +
                "account=" + account +
                ", tokenType=" + tokenType +
                ", token=" + token +
                '}';
    }
}
