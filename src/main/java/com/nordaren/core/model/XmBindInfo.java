/*
 * Collects the parameters for binding a camera: the bind type (one of the three Ipc_bind_type_*
 * values), bind address and port, command version, managing server address, user id, domain, Wi-Fi
 * name, password and BSSID, gateway, time zone offset and language. Every field is public, so the
 * getters and setters are only one way to reach them. Addresses come both as strings and as ints,
 * and the class keeps no link between the two forms: setting one leaves the other as it was.
 */
package com.nordaren.core.model;

/**
 * JSON中的绑定信息
 */
public class XmBindInfo {

    //绑定类型定义
   public static final int Ipc_bind_type_wifi = 1;//未初始化的摄像机
   public static final int Ipc_bind_type_wired = 2;//未初始化的摄像机
   public static final int Ipc_bind_type_scan = 3;// 局域网 不需要配wifi 已经初始化的摄像机 --动态配置


    /**
     * Instance field meant to hold one of the constants above. The fourteen-argument constructor
     * does not set it, so it stays 0, which matches none of them, until setIpc_bind_type is
     * called.
     */
    public  int Ipc_bind_type;//绑定类型
    //IP地址是10进制使，如：3232235777对应的IP是：192.168.1.1
    //属性ip
    public String bindIp;
    public int bindIpInt;
    //属性端口
    public int bindPort;
    //绑定命令的版本号，当前为1
    public int version=1;
    //所在服务器地址ip--------
    public String mgrIp;
    public int mgrIpInt;
    //用户登录时生成的ID
    public int userId;

    public String domain;//	域名或IP
    public String ssid;//	WiFi的名称
    public String password;//	WiFi的密码
    public int gateWayIp;
    public int timezoneOffset; //时区偏移，单位为秒
    public String language;
    public String bssid;//B 需要绑定WiFi的BSSID，绑定命令可在发送SSID的命令后发送；
    /**
     * Leaves version at its initializer value of 1 and every other field at 0 or null.
     */
    public XmBindInfo(){}
    /**
     * Sets every field except Ipc_bind_type, and the appUserId argument goes into userId.
     */
    public XmBindInfo(String bindIp, int bindIpInt, int bindPort, int version, String mgrIp, int mgrIpInt, int appUserId, String domain, String ssid, String password, int gateWayIp, int timezoneOffset, String language, String bssid) {
        this.bindIp = bindIp;
        this.bindIpInt = bindIpInt;
        this.bindPort = bindPort;
        this.version = version;
        this.mgrIp = mgrIp;
        this.mgrIpInt = mgrIpInt;
        this.userId = appUserId;
        this.domain = domain;
        this.ssid = ssid;
        this.password = password;
        this.gateWayIp = gateWayIp;
        this.timezoneOffset = timezoneOffset;
        this.language = language;
        this.bssid = bssid;
    }

    public String getBindIp() {
        return bindIp;
    }

    public void setBindIp(String bindIp) {
        this.bindIp = bindIp;
    }

    public int getBindIpInt() {
        return bindIpInt;
    }

    public void setBindIpInt(int bindIpInt) {
        this.bindIpInt = bindIpInt;
    }

    public int getBindPort() {
        return bindPort;
    }

    public void setBindPort(int bindPort) {
        this.bindPort = bindPort;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMgrIp() {
        return mgrIp;
    }

    public void setMgrIp(String mgrIp) {
        this.mgrIp = mgrIp;
    }

    public int getMgrIpInt() {
        return mgrIpInt;
    }

    public void setMgrIpInt(int mgrIpInt) {
        this.mgrIpInt = mgrIpInt;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int appUserId) {
        this.userId = appUserId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getGateWayIp() {
        return gateWayIp;
    }

    public void setGateWayIp(int gateWayIp) {
        this.gateWayIp = gateWayIp;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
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

    public int getIpc_bind_type() {
        return Ipc_bind_type;
    }

    public void setIpc_bind_type(int ipc_bind_type) {
        Ipc_bind_type = ipc_bind_type;
    }

    @Override
    public String toString() {
        // Prints only the user, Wi-Fi, language, time zone, domain, gateway and management server
        // fields. The bind type, bind address and its int form, port, version and BSSID are left
        // out.
        return "userId:" + userId + ", ssid:" + ssid + ", password:" + password + ", language:" + language + ", timezoneOffset:" + timezoneOffset + ", domain:" + domain + ",gateWayIp:" + gateWayIp + ", mgrIpInt:" + mgrIpInt + ", mgrIp:" + mgrIp ;
    }
}
