/*
 * Holds the result of an IP test: camera id, user number, tested IP packed in a long, response
 * delay in milliseconds and a result code. The result code takes one of the NET_PING_* values
 * below.
 */
package com.nordaren.core.model;

/**
 * IP测试返回参数类
 */
public class XmIpcIpParamRT {
    public static final int NET_PING_OK = 0;                // ping 成功
    public static final int NET_PING_TIMEOUT = 1;            // ping 超时
    public static final int NET_PING_SOCK_ERROR = 2;        // 创建 ICMP socket 失败
    public static final int NET_PING_SOCK_SEND_ERROR = 3;    // 发送 ICMP socket 失败
    public static final int NET_PING_SOCK_RECV_ERROR = 4;    // 接收数据 ICMP socket 失败
    public static final int NET_PING_DOMAIN_NAME = 5;        // 域名解析失败
    /**
     * Codes 1 to 6 each name a failure cause; only 0 means the ping succeeded.
     */
    public static final int NET_PING_DATA_ERROR = 6;        // 不存在或数据错误

    /**
     * cameraId has no getter or setter; it is set only through the five-argument constructor.
     */
    private int cameraId;
    private int user_id;    //用户号
    private long ip;        //IP地址, 例如192168010102
    private int delay_time;    //响应时间(单位ms)
    private int result;        //成功或失败

    public XmIpcIpParamRT() {
    }

    public XmIpcIpParamRT(int cameraId, int user_id, long ip, int delay_time, int result) {
        this.cameraId = cameraId;
        this.user_id = user_id;
        this.ip = ip;
        this.delay_time = delay_time;
        this.result = result;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getIp() {
        return ip;
    }

    public void setIp(long ip) {
        this.ip = ip;
    }

    public int getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(int delay_time) {
        this.delay_time = delay_time;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
