/*
 * Resolves server addresses for a region code. getServerIp takes the region from the network
 * config when none is given, asks the config for the IoT server IP, falls back to the RegionHosts
 * table, and returns it only for three OS type codes. getIpcMgrIp runs a DNS lookup on a worker
 * thread with a bounded wait, caches each successful result per region in SharedPreferences, and
 * falls back first to that cache and then to the config's current server IP.
 */
package com.nordaren.core.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordaren.utils.LogUtil;
import com.nordaren.core.netconfig.NetConfigApi;
import com.nordaren.core.netconfig.NetConfigManager;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class IpcIpResolver {
    public static final String getServerIp(Context context, String regin,String appCode) {
        NetConfigApi mNetConfigApi = NetConfigManager.getInstance();
        // A missing region makes start() run with appCode, and the returned server domain is used
        // as the region; any exception sets it to "", so the method returns "" just below.
        if (regin == null || regin.isEmpty()) {
            try {
                mNetConfigApi.start(context,appCode);
                regin = mNetConfigApi.getServerDomain();
            } catch (Exception e) {
                regin = "";
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(regin)) {
            return "";
        }
        // The config-provided IP wins; RegionHosts is read only when it is empty, and can itself
        // give null or "" for an unlisted or blank region.
        String serverIp = mNetConfigApi.getIotServerIp(regin);
        if (TextUtils.isEmpty(serverIp)) {
            serverIp = RegionHosts.regionHosts.get(regin);
        }
        // Only these three OS type codes receive the address; every other type gets "" even when
        // an IP was found.
        if (XmSystemImpl.getInstance().getOSType() == 132) {
            return serverIp;
        } else if(XmSystemImpl.getInstance().getOSType() == 168){
            return serverIp;
        } else if(XmSystemImpl.getInstance().getOSType()==165){
            return serverIp;
        }
        return "";
    }

    public static String getIpcMgrIp(Context context, final String regionCode) {
        if (regionCode == null || regionCode.isEmpty()) {
            return "";
        }

        // For region "ca" the looked-up host is "ca.camera-dns.example".
        final String host = String.format("%s.camera-dns.example", regionCode);
        final List<String> dnsIpList = new ArrayList<>();
        // The single permit is held by the worker during the lookup, so the caller's tryAcquire
        // below blocks until the lookup finishes or 3 seconds pass.
        final Semaphore semaphore = new Semaphore(1);
        Thread dnsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    final String dnsIp = XmSystemImpl.getInstance().XmGetIPV4DNSWithHostName(host);
                    dnsIpList.add(dnsIp);
                    semaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        dnsThread.start();

        try {
            // This gives the worker time to take the permit first; otherwise the caller could
            // acquire it at once and read the list before any result is added.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // The boolean result is not checked; after a 3-second timeout the list may still be
            // empty, which leads to the cache path.
            semaphore.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            semaphore.release();
        }

        String ipcMgrIp = !dnsIpList.isEmpty() ? dnsIpList.get(0) : null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("SP_FILE_COMMON", Context.MODE_PRIVATE);
        if (ipcMgrIp != null && !ipcMgrIp.isEmpty()) {
            // A successful lookup is stored under a per-region key, for example
            // "SP_KEY_IPC_DNS_IP_ca", so later failed lookups can reuse it.
            sharedPreferences.edit().putString("SP_KEY_IPC_DNS_IP_" + regionCode, ipcMgrIp).apply();
            Logger2.d("BizIpUtilTAG", "DNS success! ip:" + ipcMgrIp);
            LogUtil.debug("DNS success! ip:" + ipcMgrIp);
        } else {
            ipcMgrIp = sharedPreferences.getString("SP_KEY_IPC_DNS_IP_" + regionCode, "");
            Logger2.d("BizIpUtilTAG", "DNS failed! ip from cache:" + ipcMgrIp);
            LogUtil.debug("DNS failed! ip from cache:" + ipcMgrIp);
        }
        // A value longer than 16 characters that contains a colon is discarded along with null,
        // which sends it to the config fallback below.
        if (ipcMgrIp == null || (ipcMgrIp != null && ipcMgrIp.length() > 16 && ipcMgrIp.contains(":"))) {
            ipcMgrIp = null;
        }

        if (ipcMgrIp == null || ipcMgrIp.isEmpty()) {
            ipcMgrIp = NetConfigManager.getInstance().getCurrentServerIp(regionCode);
            Logger2.d("BizIpUtilTAG", "DNS failed! ip from local:" + ipcMgrIp);
            LogUtil.debug("DNS failed! ip from local:" + ipcMgrIp);
        }
        Logger2.d("BizIpUtilTAG", "getIpcMgrIp:" + ipcMgrIp);
        LogUtil.debug("getIpcMgrIp:" + ipcMgrIp);
        return ipcMgrIp;
    }
}
