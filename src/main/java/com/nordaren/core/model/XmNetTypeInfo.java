/*
 * Holds one network-type id together with id and name constants. NET_TYPE_UNKNOW, NET_TYPE_EDU and
 * NET_TYPE_WORLD all equal 0, so a net_type of 0 cannot tell them apart. The NET_NAME_* strings
 * cover the same five names as the ids.
 */
package com.nordaren.core.model;

public class XmNetTypeInfo {
    public static final int NET_TYPE_UNKNOW = 0;
    public static final int NET_TYPE_EDU = 0;
    public static final int NET_TYPE_TEL = 1;
    public static final int NET_TYPE_CNC = 2;
    public static final int NET_TYPE_CMC = 3;

    public static final int NET_TYPE_WORLD = 0;

    public static final String NET_NAME_EDU = "net_edu";
    public static final String NET_NAME_TEL = "net_tel";
    public static final String NET_NAME_CNC = "net_cnc";
    public static final String NET_NAME_CMC = "net_cmc";

    public static final String NET_NAME_WORLD = "net_world";

    private int net_type;

    /**
     * The id is stored without checking it against the constants.
     */
    public XmNetTypeInfo(int netType) {
        net_type = netType;
    }

    public int getNet_type() {
        return net_type;
    }

    public void setNet_type(int net_type) {
        this.net_type = net_type;
    }
}
