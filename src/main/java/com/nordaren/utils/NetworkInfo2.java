package com.nordaren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;

/**
 * The phone's current network as ConnectivityManager and WifiManager report it. IPv4 addresses
 * in an int are kept the way Android stores them: first octet in the low byte.
 */
public class NetworkInfo2 {

    private final ConnectivityManager connectivity;
    private final WifiManager wifi;

    public NetworkInfo2(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * "a.b.c.d" of an address whose first octet is in the low byte.
     */
    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    public static String formatIp(int ip) {
        return intToIp(ip);
    }

    /**
     * The LAN can be searched address by address when the phone is in a 192.168.x.x network.
     */
    public static boolean isForeachSupported(int ip) {
        return (ip & 0xff) == 192 && ((ip >> 8) & 0xff) == 168;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetAvailable() {
        return isNetworkAvailable();
    }

    public boolean isNetConnected() {
        return isNetworkAvailable();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobileConnected() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isWifiEnabled() {
        return wifi.isWifiEnabled();
    }

    /**
     * One of WifiManager's WIFI_STATE_* values.
     */
    public int getWifiState() {
        return wifi.getWifiState();
    }

    /**
     * The connected Wi-Fi's SSID as raw bytes, for the broadcast of a bind: the system gives a
     * text SSID in quotes (taken as UTF-8) and any other SSID as hex digits. null without a
     * Wi-Fi connection.
     */
    public byte[] getOriginSsid() {
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1).getBytes(StandardCharsets.UTF_8);
        }
        if (ssid.length() % 2 != 0 || !ssid.matches("[0-9a-fA-F]*")) {
            return ssid.getBytes(StandardCharsets.UTF_8);
        }
        byte[] bytes = new byte[ssid.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(ssid.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The connected Wi-Fi's name without the quotes, or "" without a Wi-Fi connection.
     */
    public String getSsid() {
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getWifiSsid() {
        return getSsid();
    }

    public String getCurrentSsid() {
        return getSsid();
    }

    public String getConnectedWifiName() {
        return getSsid();
    }

    /**
     * Names the current network, so a change can be noticed: the SSID on Wi-Fi, the network
     * type otherwise, "" when offline.
     */
    public String getNetworkName() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return getSsid();
        }
        return info.getTypeName();
    }

    /**
     * BSSID ("aa:bb:cc:dd:ee:ff") of the connected access point, or "".
     */
    public String getCurrentAp() {
        WifiInfo info = wifi.getConnectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /**
     * The connected access point's BSSID as 6 bytes (zeros when unknown).
     */
    public byte[] getWifiMac() {
        byte[] mac = new byte[6];
        String[] parts = getCurrentAp().split(":");
        if (parts.length == 6) {
            for (int i = 0; i < 6; i++) {
                mac[i] = (byte) Integer.parseInt(parts[i], 16);
            }
        }
        return mac;
    }

    /**
     * The phone's Wi-Fi MAC address as the system reports it ("aa:bb:cc:dd:ee:ff"), or "".
     */
    public String getMacAddress() {
        WifiInfo info = wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * CRC32 of the access point's text, 0 for none.
     */
    public long apToLong(String ap) {
        if (ap == null) {
            return 0;
        }
        CRC32 crc = new CRC32();
        crc.update(ap.getBytes());
        return crc.getValue();
    }

    public int getRssi() {
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? 0 : info.getRssi();
    }

    public int getIpInt() {
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    public int getMaskInt() {
        DhcpInfo dhcp = wifi.getDhcpInfo();
        return dhcp == null ? 0 : dhcp.netmask;
    }

    public String getGateway() {
        DhcpInfo dhcp = wifi.getDhcpInfo();
        return intToIp(dhcp == null ? 0 : dhcp.gateway);
    }

    public String getSubmask() {
        return intToIp(getMaskInt());
    }

    /**
     * True when the network of that name is on 5 GHz: the connected one if it is that network,
     * else the last scan's entry of that name.
     */
    public boolean is5GWifi(String ssid) {
        if (ssid == null) {
            return false;
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null && ssid.equals(getSsid())) {
            return is5G(info.getFrequency());
        }
        List<ScanResult> results = wifi.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (ssid.equals(r.SSID)) {
                    return is5G(r.frequency);
                }
            }
        }
        return false;
    }

    private static boolean is5G(int frequencyMhz) {
        return frequencyMhz > 4900 && frequencyMhz < 5900;
    }
}
