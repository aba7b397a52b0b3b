/*
 * Holds four strings, V, S, P and PW, set through the four-argument constructor or the setters and
 * read back through the getters. Nothing here parses, checks or null-guards them.
 */
package com.nordaren.core.model;

/**
 * Description :二维码信息定义类
 */
public class XmQRCodeInfo {
    private String V;
    private String S;
    private String P;
    private String PW;

    public XmQRCodeInfo() {
    }

    public XmQRCodeInfo(String v, String s, String p, String PW) {
        V = v;
        S = s;
        P = p;
        this.PW = PW;
    }

    public String getV() {
        return V;
    }

    public void setV(String v) {
        V = v;
    }

    public String getS() {
        return S;
    }

    public void setS(String s) {
        S = s;
    }

    public String getP() {
        return P;
    }

    public void setP(String p) {
        P = p;
    }

    public String getPW() {
        return PW;
    }

    public void setPW(String PW) {
        this.PW = PW;
    }
}
