/*
 * Holds the readings of a camera's 4G module: signal strength, operator code, network technology,
 * the SIM's IMSI, the module's hardware number and three reserved fields. It is a plain holder: it
 * is filled either through the full constructor or by the default constructor plus setters.
 */
package com.nordaren.core.model;

/**
 * 4g摄像机数据
 */
public class Xm4GDeviceParam {
    //信号强度
    private int  RSSI;
    //运营商
    private int  oper;
    //网络制式
    private String  technology;
    //sim卡的imsi
    private String imsi;
    //模块IMEI硬件号
    private String  cgsn;
    //保留信息
    private int[] reserve1;
    private  String reserve2;
    private String  reserve3;

    public Xm4GDeviceParam(){
    }

    /**
     * The reserve1 array is stored by reference, so later changes the caller makes to that array
     * show through this object.
     */
    public Xm4GDeviceParam(int RSSI, int oper, String technology, String imsi, String cgsn, int[] reserve1, String reserve2, String reserve3) {
        this.RSSI = RSSI;
        this.oper = oper;
        this.technology = technology;
        this.imsi = imsi;
        this.cgsn = cgsn;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public int getOper() {
        return oper;
    }

    public void setOper(int oper) {
        this.oper = oper;
    }

    public String getTechnology() {
        return technology;
    }

    public void setTechnology(String technology) {
        this.technology = technology;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getCgsn() {
        return cgsn;
    }

    public void setCgsn(String cgsn) {
        this.cgsn = cgsn;
    }

    /**
     * Returns the stored array itself, so writes into it change this object.
     */
    public int[] getReserve1() {
        return reserve1;
    }

    public void setReserve1(int[] reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }


    @Override
    public String toString() {
        // Only the first five fields are printed; the reserve fields never appear in the text.
        return "RSSI:"+RSSI+", oper:"+oper+", " +
                "technology:"+technology+", imsi:"+imsi+", cgsn:"+cgsn;
    }
}
