/*
 * Turns QR-code network binding details into one byte array. transSlef2Bytes lays out, in order, a
 * fixed four-byte server slot, the language bytes, six bssid bytes from getBssidByte, then the
 * userID and gatewayIP bytes from ByteUtils.intToBytes. serverName, language and bssid are
 * dereferenced without null checks, so all three must be set before conversion.
 */
package com.nordaren.core.model;

import com.nordaren.utils.ByteUtils;

/**
 * Description : 二维码配网信息定义
 */
public class XmQRCodeBindInfo {
    private String serverName;
    private String language;
    private String bssid;
    private int userID;
    private int gatewayIP;

    public XmQRCodeBindInfo() {
    }

    public XmQRCodeBindInfo(String serverName, String language, String bssid, int userID, int gatewayIP) {
        this.serverName = serverName;
        this.language = language;
        this.bssid = bssid;
        this.userID = userID;
        this.gatewayIP = gatewayIP;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getGatewayIP() {
        return gatewayIP;
    }

    public void setGatewayIP(int gatewayIP) {
        this.gatewayIP = gatewayIP;
    }

    // 把二维码配网信息，转换为byte字节数组
    public byte[] transSlef2Bytes() {

        // serverName goes into a fixed four-byte slot, and a shorter name leaves trailing zeros:
        // "ab" becomes 'a', 'b', 0, 0.
        byte [] serStr = new byte[4] ;
        byte []temp = serverName.getBytes();
        for(int i = 0;i<temp.length;i++){
            serStr[i] = temp[i];
        }

        // getBytes with no charset uses the platform default encoding, so the language block's
        // length follows that encoding.
        byte []langStr = language.getBytes();
        byte []bssidStr = getBssidByte();
        byte []userIDbyte = ByteUtils.intToBytes(userID);
        byte []gatewayByte = ByteUtils.intToBytes(gatewayIP);

        int totalLen = 4 + langStr.length + bssidStr.length + userIDbyte.length + gatewayByte.length;

        byte []resultStr = new byte[totalLen];

        for(int i = 0;i<serStr.length;i++){
            resultStr[0 + i] = serStr[i];
        }

        for(int i = 0;i<langStr.length;i++){
            resultStr[4 + i] = langStr[i];
        }

        // curIndex is the write position past the server slot and the variable-length language
        // bytes. Each later block advances it by that block's own length.
        int curIndex = 4 + langStr.length;

        for(int i = 0;i<bssidStr.length;i++){
            resultStr[curIndex + i] = bssidStr[i];
        }

        curIndex += bssidStr.length;

        for(int i = 0;i<userIDbyte.length;i++){
            resultStr[curIndex + i] = userIDbyte[i];
        }

        curIndex += userIDbyte.length;

        for(int i = 0;i<gatewayByte.length;i++){
            resultStr[curIndex + i] = gatewayByte[i];
        }

        return resultStr;
    }

    private byte[] getBssidByte() {
        /* 把bssid转换为byte字节串信息 */
        String []str = bssid.split(":");

        byte []resultBuf = new byte[6];
        byte temp = 0;

        // More than six colon-separated parts returns six zero bytes. Fewer than six fills the
        // leading bytes and leaves the rest zero.
        if (str.length > 6) {
            return resultBuf;
        }

        for(int i = 0;i<str.length;i++) {
            // Each part is parsed as hex and narrowed to a byte, so "ff" becomes -1. A non-hex
            // part throws NumberFormatException.
            temp = (byte)Integer.parseInt(str[i], 16);
            resultBuf[i] = temp;
        }

        return resultBuf;
    }

}
