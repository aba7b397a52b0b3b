/*
 * Holds a device's network setup: which interface is active (`cur_net`), wired and wireless
 * `XmNetworkInfo`, and an eight-slot reserve array whose first slot carries the static-IP result.
 * The IP, mask and DHCP accessors dispatch on `cur_net`: 0 goes to `ethInfo` and 1 to `wifiInfo`.
 * Any other value falls back to 0, false, null or a no-op.
 */
package com.nordaren.core.model;

public class XmDeviceNetworkConfig {


    private boolean result = false;

    /**
     * Values kept in `reserve[0]` through `setIpState` and read back by `getIpState`.
     */
    public static int STATIC_IP_RESULT_SUCCESS = 0;

    public static int STATIC_IP_RESULT_IP_CONFLICT = 1;

    public static int STATIC_IP_RESULT_IP_UNKNOWN = 2;


    /**
     * 网卡状态，表示当前网卡使用的方式. 0表示有线，1表示无线，其他号码由定义
     */
    private int cur_net;

    /**
     * 有线网
     */
    private XmNetworkInfo ethInfo;

    /**
     * 无线网
     */
    private XmNetworkInfo wifiInfo;

    /**
     * 保留 ==> 8 个数组 为了设备拓展
     */
    private int[] reserve = new int[8];

    /**
     * Leaves both infos null and `cur_net` 0. `ethInfo` must be set before `getIp`, `getMask` or
     * the DHCP accessors are used.
     */
    public XmDeviceNetworkConfig() {

    }

    public XmDeviceNetworkConfig(int cur_net, XmNetworkInfo ethInfo,
                                 XmNetworkInfo wifiInfo, int[] reserve) {
        super();
        this.cur_net = cur_net;
        this.ethInfo = ethInfo;
        this.wifiInfo = wifiInfo;
        // The array is stored as given, so `setIpState` writes show up in the caller's array.
        this.reserve = reserve;
    }

    public int getCur_net() {
        return cur_net;
    }

    public void setCur_net(int cur_net) {
        this.cur_net = cur_net;
    }

    public XmNetworkInfo getEthInfo() {
        return ethInfo;
    }

    public void setEthInfo(XmNetworkInfo ethInfo) {
        this.ethInfo = ethInfo;
    }

    public XmNetworkInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(XmNetworkInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public int[] getReserve() {
        return reserve;
    }

    public void setReserve(int[] reserve) {
        this.reserve = reserve;
    }

    /**
     * Resets `reserve[0]` to 0, which equals `STATIC_IP_RESULT_SUCCESS`. Arrays shorter than 8 are
     * left untouched, matching the guard in `getIpState`.
     */
    public void resetResultData() {
        result = false;

        if (reserve != null && reserve.length >= 8) {
            reserve[0] = 0;
        }
    }

    public XmNetworkInfo getNetInfo() {
        if (cur_net == 0)
            return ethInfo;
        else if (cur_net == 1) {
            return wifiInfo;
        } else {
            return null;
        }
    }

    /**
     * True only when the active interface's `dhcp_enable` is exactly 1; a value such as 2 reads as
     * false.
     */
    public boolean getDhcpEnable() {
        if (cur_net == 0) {
            return ethInfo.getDhcp_enable() == 1;
        } else if (cur_net == 1) {
            return wifiInfo.getDhcp_enable() == 1;
        } else {
            return false;
        }
    }


    public int getIp() {
        if (cur_net == 0) {
            return ethInfo.getIp();
        } else if (cur_net == 1) {
            return wifiInfo.getIp();
        } else {
            return 0;
        }
    }

    /**
     * Does nothing when `cur_net` is neither 0 nor 1.
     */
    public void setDhcpEnable(int dhcpEnable) {
        if (cur_net == 0) {
            ethInfo.setDhcp_enable(dhcpEnable);
        } else if (cur_net == 1) {
            wifiInfo.setDhcp_enable(dhcpEnable);
        }
    }

    public int getMask() {
        if (cur_net == 0) {
            return ethInfo.getMask();
        } else if (cur_net == 1) {
            return wifiInfo.getMask();
        } else {
            return 0;
        }
    }

    public void setIp(int m) {
        if (cur_net == 0) {
            ethInfo.setIp(m);
        } else if (cur_net == 1) {
            wifiInfo.setIp(m);
        }

    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * A null or short array yields `STATIC_IP_RESULT_IP_UNKNOWN`. For example, a reserve of length
     * 4 gives 2 whatever its first slot holds.
     */
    public int getIpState() {
        if (reserve != null && reserve.length >= 8) {
            return reserve[0];
        }
        return STATIC_IP_RESULT_IP_UNKNOWN;
    }

    public void setIpState(int result) {
        if (reserve != null && reserve.length >= 8) {
            reserve[0] = result;
        }
    }

    /**
     * Needs both infos non-null and `reserve` at least 8 long, since it reads index 7.
     */
    public String toString() {
        return "cur_net:" + cur_net + ", ethInfo:" + ethInfo.toString() + ", wifiInfo:" + wifiInfo.toString() + ", reserve:" + reserve[0] + "," + reserve[7];
    }

    /**
     * Clones both infos and copies the reserve array, so the copy shares no mutable parts with
     * this one. `result` is not copied, so the clone starts false.
     */
    public XmDeviceNetworkConfig clone() throws CloneNotSupportedException {
        XmDeviceNetworkConfig dc = new XmDeviceNetworkConfig();
        dc.cur_net = this.cur_net;
        dc.ethInfo = this.ethInfo == null ? null : this.ethInfo.clone();
        dc.wifiInfo = this.wifiInfo == null ? null : this.wifiInfo.clone();
        dc.reserve = this.reserve == null ? null : this.reserve.clone();

        return dc;
    }


}
