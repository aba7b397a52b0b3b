/*
 * Classifies the local network by resolving a fixed probe host and matching the address it gets
 * against addresses held in NetConfigManager; also offers small integer helpers for IP text and a
 * combined type value.
 */
package com.nordaren.core.util;

import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.netconfig.NetConfigApi;
import com.nordaren.core.netconfig.NetConfigManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkTypes {
    public static int getNetType(String hostAddress) {
        NetConfigApi netConfig = NetConfigManager.getInstance();
        short code;
        // hostAddress must be non-null. World and edu both map to 0, tel to 1, cnc to 2 and cmc to
        // 3, and an address matching none also gives 0.
        if(hostAddress.equals(netConfig.getNetType("net_world"))) {
            code = 0;
        } else if(hostAddress.equals(netConfig.getNetType("net_edu"))) {
            code = 0;
        } else if(hostAddress.equals(netConfig.getNetType("net_tel"))) {
            code = 1;
        } else if(hostAddress.equals(netConfig.getNetType("net_cnc"))) {
            code = 2;
        } else {
            code = 0;
            if(hostAddress.equals(netConfig.getNetType("net_cmc"))) {
                code = 3;
            }
        }

        return code;
    }

    public static String intToIp(int ip) {
        return (new StringBuffer("")).append(String.valueOf(ip & 255)).append(".").append(String.valueOf(('\uffff' & ip) >>> 8)).append(".").append(String.valueOf((16777215 & ip) >>> 16)).append(".").append(String.valueOf(ip >>> 24)).toString();
    }

    public static XmNetTypeInfo getLocalNetType() {
        String hostAddress;
        try {
            // Resolution needs DNS; an unresolvable name makes the method return null instead of a
            // type.
            hostAddress = InetAddress.getByName("isp-test.vendor.example").getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }

        return new XmNetTypeInfo(getNetType(hostAddress));
    }

    public static int getSwtNetType(int high, int low) {
        // low must fit in 8 bits to stay separate from high: getSwtNetType(1, 2) is 258.
        return (high << 8) + low;
    }
}
