/*
 * Runs a one-shot server connectivity check on a pool thread and prints its progress into
 * contentText. IpCheckTask first resolves each server prefix through the SDK's DNS call, then
 * resolves them again through IpcIpResolver. For each server it relocates to the paired country,
 * waits, and probes a verify-code call. It then appends a direct DNS lookup for "ca", relocates to
 * the stored country, reports the current server code, and attempts a login. All output
 * accumulates in logBuffer, which the worker and SDK callbacks both append to and displayLog
 * copies to the screen on the UI thread.
 */
package com.pelrelio.activity.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.nordaren.core.dns.IpcIpResolver;
import com.nordaren.core.exception.XmErrorException;
import com.nordaren.core.exception.XmMessageException;
import com.nordaren.core.exception.XmStatusException;
import com.nordaren.core.log.Logs;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.netconfig.NetConfigManager;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.ThreadPoolHolder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CheckIpTestActivity extends BaseActivity {


    IXmSystem xmSystem4;
    IXmAccountManager accountManager;
    SharedPreferences prefs;
    /**
     * Grows through the whole check and is redisplayed in full on each displayLog call.
     */
    String logBuffer = "";

    TextView titleText, contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ip_test);
        titleText = (TextView) setClickableById(R.id.tv_title);
        contentText = (TextView) setClickableById(R.id.tv_content);
        xmSystem4 = XmSystemImpl.getInstance();
        accountManager = XmSystemImpl.getInstance().xmGetAccountManager();
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", Context.MODE_PRIVATE);
        // The check makes blocking network calls and sleeps, so it runs off the UI thread. Every
        // view update inside it goes through runOnUiThread.
        ThreadPoolHolder.submit(new IpCheckTask());
    }

    class IpCheckTask implements Runnable {
        @Override
        public void run() {
            showLoading();
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleText.setText("ip正在检测中...");
                }
            });
            // sg_svc is skipped here. Each other prefix becomes a host name and logs one prefix:ip
            // line.
            for (String prefix : serverPrefixes) {
                if (!prefix.equals("sg_svc")) {
                    String hostname = prefix + ".camera-dns.example";
                    String hostIp = XmSystemImpl.getInstance().XmGetIPV4DNSWithHostName(hostname);
                    logBuffer += prefix + ":" + hostIp + "\n";
                    displayLog(logBuffer);
                }
            }

            logBuffer += "\n";

            // Must run before the loop, since it also fills countryCodeByServer, which the
            // relocate call reads by server code.
            Map<String, String> serverIpMap = resolveServerIps();
            // HashMap order is unspecified, so the per-server entries need not appear in
            // serverPrefixes order.
            for (String serverCode : serverIpMap.keySet()) {
                String serverIp = serverIpMap.get(serverCode);
                logBuffer += serverCode + ":" + serverIp + "\n";
                // Relocate reports only through its listener. Errors are appended to logBuffer but
                // appear only at the next displayLog.
                xmSystem4.xmReLocateCountry(countryCodeByServer.get(serverCode), new OnXmListener<String>() {
                    public void handleResult(String result) {

                    }
                    public void onSuc(String result) {
                        handleResult(result);
                    }

                    public void onErr(XmErrInfo err) {
                        logBuffer += "xmReLocateCountry：" + err.errCode + " " + err.discribe + "\n";
                    }
                });
                try {
                    // Fixed 3 s pause after the relocate request, before the verify-code probe for
                    // this server.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Only the sign of the return matters: negative is logged as failure, anything
                // else as success.
                int i = accountManager.xmCheckVerifyCode("asdfghj", "123456");
                logBuffer += "接口调用：";
                if (i < 0) {
                    logBuffer += "失败\n\n";
                } else {
                    logBuffer += "成功\n\n";
                }
                displayLog(logBuffer);
            }
            appendCaDnsResult();

            // Relocates to the stored country value, again followed by a 3 s pause before the
            // current server code is read.
            String couPol = getStringPref("keyCountryPolitical", "");
            xmSystem4.xmReLocateCountry(couPol, new OnXmListener<String>() {
                @Override
                public void onSuc(String result) {
                    handleResult(result);
                }

                public void handleResult(String result) {


                }

                @Override
                public void onErr(XmErrInfo err) {
                    logBuffer += "xmReLocateCountry：" + err.errCode + " " + err.discribe + "\n";
                }
            });

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String serverCode = XmSystemImpl.getInstance().xmGetServerCode();
            // Looks the code up in serverIpMap, which yields null when the current server is not
            // one of the resolved prefixes.
            logBuffer += "登录当前所在服务器：" + serverCode + ":" + serverIpMap.get(serverCode) + "\n";
            displayLog(logBuffer);


            try {
                // Each outcome (success callback, error callback or one of the three exceptions)
                // hides loading, sets the finished title and logs a line.
                XmSystemImpl.getInstance().xmAmazonLogin("10000000000", "YOUR_PASSWORD", "aaaaaaaaaa", 2, new OnXmListener<XmAccount>() {
                            @Override
                            public void onSuc(XmAccount result) {
                                handleLogin(result);
                            }

                            public void handleLogin(XmAccount result) {
                                onLoadCancel();
                                logBuffer += "登录成功！" + "\n";
                                displayLog(logBuffer);
                            }

                            @Override
                            public void onErr(XmErrInfo err) {
                                onLoadCancel();
                                logBuffer += "登录失败：" + err.errCode + " " + err.discribe + "\n";
                                displayLog(logBuffer);
                            }
                        }
                );

            } catch (XmErrorException ex) {
                onLoadCancel();
                logBuffer += "登录失败：NotInitException\n";
                displayLog(logBuffer);
                ex.printStackTrace();
            } catch (XmStatusException ex) {
                onLoadCancel();
                logBuffer += "登录失败：InInitTimeException\n";
                displayLog(logBuffer);
                ex.printStackTrace();
            } catch (XmMessageException ex) {
                onLoadCancel();
                logBuffer += "登录失败：AnotherUserLoginedException\n";
                displayLog(logBuffer);
                ex.printStackTrace();
            }
        }
    }

    /**
     * 检测DNS
     */
    public static String resolveIpcDns(final Context context, final String prefix) {
        // Resolves prefix plus the DNS suffix to a newline-separated address list. It tries a live
        // lookup first, then the list cached under SP_KEY_IPC_DNS_IP_ plus prefix, then
        // NetConfigManager's current server address. A null or empty prefix returns at once.
        String ip = "";
        if (prefix == null || prefix.isEmpty()) {

            return "";
        }

        final String host = String.format("%s.camera-dns.example", prefix);
        // A Vector because the lookup thread adds to it while this thread reads it after the wait.
        final List<InetAddress> ips = new Vector<>();
        final Semaphore semaphore = new Semaphore(1);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Holds the single permit during the lookup. On UnknownHostException the
                    // release below is skipped, so the caller waits out the full timeout.
                    semaphore.acquire();
                    InetAddress ad1 = InetAddress.getByName(host);

                    // getByName's result is appended after the full list, so every listed address
                    // ends up in ips.
                    InetAddress[] ads = InetAddress.getAllByName(host);
                    for (InetAddress ad : ads) {

                        ips.add(ad);
                    }

                    ips.add(ad1);

                    semaphore.release();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }


            }
        });

        thread.start();
        try {
            // The 100 ms head start lets the lookup thread take the permit first, so the
            // tryAcquire below blocks until that thread releases it or 3 s pass.
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        try {
            // The outcome of tryAcquire is not checked. Whatever addresses ips holds at this point
            // are used.
            semaphore.tryAcquire(3, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } finally {
            semaphore.release();
        }
        if (!ips.isEmpty()) {
            String tmp = "";
            for (InetAddress ad : ips) {
                if (ad != null) {

                    tmp += ad.getHostAddress() + "\n";
                }
            }

            ip = tmp;
        }


        SharedPreferences prefs = context.getSharedPreferences("SP_FILE_COMMON", Context.MODE_PRIVATE);
        if (ip == null || ip.isEmpty()) {

            ip = prefs.getString("SP_KEY_IPC_DNS_IP_" + prefix, "");
            LogUtil.d("CheckIpTestActivityTAG", "DNS failed! ip from cache:" + ip);
            Logs.debug("DNS failed! ip from cache:" + ip);

        } else {

            // Only a successful live lookup refreshes the cache, so a failing lookup returns the
            // last good list.
            prefs.edit().putString("SP_KEY_IPC_DNS_IP_" + prefix, ip).apply();
            LogUtil.d("CheckIpTestActivityTAG", "DNS success! ip:" + ip);
            Logs.debug("DNS success! ip:" + ip);

        }


        if (ip == null || ip.isEmpty()) {

            // Last resort when neither the lookup nor the cache yielded anything.
            ip = NetConfigManager.getInstance().getCurrentServerIp(prefix);
            LogUtil.d("CheckIpTestActivityTAG", "DNS failed! ip from local:" + ip);
            Logs.debug("DNS failed! ip from local:" + ip);
        }

        LogUtil.d("CheckIpTestActivityTAG", "getIpcMgrIp:" + ip);
        Logs.debug("getIpcMgrIp:" + ip);
        return ip;
    }

    private void appendCaDnsResult() {
        logBuffer = logBuffer + resolveIpcDns(self, "ca");
        displayLog(logBuffer);
    }


    String[] serverPrefixes = {"sh", "ca", "fr", "sg","sp", "ru"};

    /**
     * Paired with serverPrefixes by index, so sh maps to CN, ca to US and ru to RU.
     */
    String[] countryCodes = {"CN", "US", "LI", "AM", "AR", "RU", "AM"};

    Map<String, String> countryCodeByServer = new HashMap<>();

    /**
     * Fills both the returned prefix-to-address map and countryCodeByServer, overwriting earlier
     * entries on repeat calls.
     */
    private Map<String, String> resolveServerIps() {
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < serverPrefixes.length; i++) {
            if (serverPrefixes[i].equals("sg_svc")) {
                result.put("sg_svc", "203.0.113.21");
                countryCodeByServer.put("sg_svc", countryCodes[i]);
            } else {
                String hostIp = IpcIpResolver.getIpcMgrIp(this, serverPrefixes[i]);
                result.put(serverPrefixes[i], hostIp);
                countryCodeByServer.put(serverPrefixes[i], countryCodes[i]);
            }
        }
        return result;
    }

    /**
     * Posts the given snapshot of the log to the UI thread, so later appends need another call to
     * appear.
     */
    private void displayLog(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentText.setText(content);
            }
        });

    }

    /**
     * Called from SDK callbacks and catch blocks. It hides loading and posts the finished title to
     * the UI thread.
     */
    private void onLoadCancel() {
        dismissLoading();
        self.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText("ip检测完成");
            }
        });
    }
}
