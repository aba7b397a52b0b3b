/*
 * Holds a device network configuration as plain ints: a DHCP switch, IP, mask, gateway, two DNS
 * entries and four reserved slots. The array getters and setters hand over the caller's array
 * itself, not a copy, while clone gives a fully separate copy.
 */
package com.nordaren.core.model;

public class XmNetworkInfo {

    private int dhcp_enable;      //dhcp使能开关

    private int ip;

    private int mask;

    private int gateway;

    /**
     * The default arrays are zero-filled, with two DNS slots and four reserved slots. The full
     * constructor and the setters replace them with whatever length the caller passes.
     */
    private int[] dnsaddr = new int[2];

    private int[] reserve = new int[4];                 //保留

    public XmNetworkInfo() {
    }

    public XmNetworkInfo(int dhcp_enable, int ip, int mask, int gateway, int[] dnsaddr, int[] reserve) {
        this.dhcp_enable = dhcp_enable;
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        this.dnsaddr = dnsaddr;
        this.reserve = reserve;
    }

    public int getDhcp_enable() {
        return dhcp_enable;
    }

    public void setDhcp_enable(int dhcp_enable) {
        this.dhcp_enable = dhcp_enable;
    }


    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getGateway() {
        return gateway;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public int[] getDnsaddr() {
        return dnsaddr;
    }

    public void setDnsaddr(int[] dnsaddr) {
        this.dnsaddr = dnsaddr;
    }

    public int[] getReserve() {
        return reserve;
    }

    public void setReserve(int[] reserve) {
        this.reserve = reserve;
    }

    @Override
    public String toString() {
        // Reads dnsaddr[0] and dnsaddr[1] directly, so dnsaddr must be non-null with at least two
        // entries. The reserved array is not printed.
        return "dhcp_enable:" + getDhcp_enable() + ",ip:" + getIp() + ",mask:" + getMask() + ",gateway:" + getGateway() + ",dnsaddr:" + dnsaddr[0] + "、" + dnsaddr[1];
    }



    /**
     * Copies field by field into a new instance instead of calling Object.clone. It clones both
     * arrays so the copy shares neither of them, and a null array stays null.
     */
    public XmNetworkInfo clone() throws CloneNotSupportedException {
        XmNetworkInfo networkInfo = new XmNetworkInfo();
        networkInfo.dhcp_enable = this.dhcp_enable;
        networkInfo.ip = this.ip;
        networkInfo.mask = this.mask;
        networkInfo.gateway = this.gateway;

        networkInfo.dnsaddr = this.dnsaddr == null ? null : this.dnsaddr.clone();
        networkInfo.reserve = this.reserve == null ? null : this.reserve.clone();

        return networkInfo;
    }
}
