/*
 * Binds a device over the local network. start builds one XmBroadcastInfo from the phone's Wi-Fi,
 * account, server and locale details. It then runs two controller tasks on that info under the
 * command "xmlanbind": a UUID search, and a LAN bind that uses the secret and key. An IPC status
 * callback logs each stage and binds by MAC on status 1, and a bind error goes to sink.onBindErr
 * along with the secret. enable and disable switch smart link, voice link and search together.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.util.Log;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanBindInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.DebugLog;

public class LanBindWorker implements SysWorker {

    private Context context;
    private SysController controller;
    private IXmSystem system;
    private SysListener sink;
    private SdkLogger logger;

    private String key;
    private String secret;

    /**
     * The constructor takes secret before key, the reverse of the other key workers. It also keeps
     * the context as given rather than its application context.
     */
    public LanBindWorker(String secret, String key, SysListener sink, Context context, SysController controller, IXmSystem system, SdkLogger logger) {
        this.key = key;
        this.secret = secret;
        this.sink = sink;
        this.context = context;
        this.controller = controller;
        this.system = system;
        this.logger = logger;
    }

    @Override
    public boolean start() {
        NetworkInfo2 net = new NetworkInfo2(context);
        String wifiSSID = net.getWifiSsid();
        // The psw slot is filled with the phone's IP as text from intToIp; a null result becomes
        // an empty string.
        String psw = NetworkInfo2.intToIp(net.getIpInt());
        psw = psw == null ? "" : psw;
        XmAccount account = system.xmGetCurAccount();
        // userId and phoneIp stay 0 when there is no current account or it is a demo account.
        // Otherwise they come from the account's user id and manager IP.
        long userId = 0;
        long phoneIp = 0;

        if (account != null && (!account.isDemo())) {
            phoneIp = account.getmMgrIp();
            userId = account.getmUserId();
        }
        String serverCode = system.xmGetServerCode();
        String loginCountry = system.xmGetUserLoginCountry();
        // The language is the locale's language code, trimmed.
        String language = context.getResources().getConfiguration().locale
                .getLanguage().trim();

        byte[] wifiMac = net.getWifiMac();

        // The first and third arguments are null here, where WifiBindWorker passes its key and
        // secret. The same object is shared by the search and the LAN bind below.
        XmSysDataDef.XmBroadcastInfo broadinfo = new XmSysDataDef.XmBroadcastInfo(null, net.getOriginSsid(), null, wifiSSID, "s", psw, phoneIp, serverCode, language, userId, wifiMac);
        // the Wi-Fi password is masked in the logs
        logger.log("xmStartCycleBroadCat-info- ssid:{}  psw:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} userid:{} mac:{} originssid:{} ",
                broadinfo.ssid, "***", broadinfo.mgrIp,broadinfo.data, broadinfo.keytype,broadinfo.language, broadinfo.phoneIp, broadinfo.serverAddr, broadinfo.userid, new String(broadinfo.macAddr), net.getOriginSsid());
        // The AddDev log records the username as empty and the userid as text; loginCountry is
        // used only here, as the location.
        LogManager.updateLog(LogType.AddDev,
                new LogParam[]{new LogParam("ssid",
                        broadinfo.ssid),
                        new LogParam("psw","***"),
                        new LogParam("wifimac", new String(broadinfo.macAddr)),
                        new LogParam("mgrIp", "" + broadinfo.mgrIp),
                        new LogParam("serveraddr", broadinfo.serverAddr),
                        new LogParam("username",""), new LogParam("userid",""+broadinfo.userid),
                        new LogParam("location", loginCountry)});

        // A found UUID is logged, handed to startBind and recorded as searchedUUID.
        controller.getUuidByLanKey("xmlanbind", broadinfo, new OnXmListener<String>() {
            @Override
            public void onSuc(String suc) {
                onUuidFound(suc);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {

            }

            public void onUuidFound(String devuuid) {
                logger.log("@xmStartGetUuidByLanKey----searched uuid:{} -----", devuuid);
                Log.d("LanBindWorker", "Bind:xmStartGetUuidByLanKey:onSuc: startBind(uuid)");
                sink.startBind(devuuid);
                LogManager.updateLog(LogType.AddDev, new LogParam("searchedUUID", devuuid));
            }
        });

        controller.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {

            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
                int st = status.status;
                // Statuses 0 and 2 are only logged. Status 1 carries the device MAC and starts
                // binding. Any other value matches no case and does nothing.
                switch (st) {
                    case 0:
                        logger.logMessage("--IPCStatus-" +
                                "ConnectWifiSuc");
                        Log.d("LanBindWorker", "Bind:ConnectWifiSuc: ");
                        break;
                    case 1:
                        logger.log( "--IPCStatus-ConnectMgrSuc mac:{}", status.mac);
                        Log.d("LanBindWorker", "Bind:ConnectMgrSuc:onGetIPCStatus:startBind(status.mac) ");
                        sink.startBind(status.mac);
                        break;
                    case 2:
                        logger.logMessage("--IPCStatus-ConnectMgrFai");
                        Log.d("LanBindWorker", "Bind:ConnectMgrFai: ");
                        break;
                }
            }
        });

        // The LAN bind runs alongside the search. A success only prints the XmLanBindInfo, while
        // an error reports the secret and the error info to sink.onBindErr.
        controller.startBindLan("xmlanbind", secret, key, broadinfo, new OnXmListener<XmLanBindInfo>() {
            @Override
            public void onSuc(XmLanBindInfo suc) {

                handleBindInfo(suc);
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                DebugLog.print("StartBindLan", "===== onErr:" + errInfo.toString());
                logger.log( "@xmStartBindLanIpc onErr errcode:{}", errInfo.errCode);
                sink.onBindErr(secret, errInfo);
            }

            public void handleBindInfo(XmLanBindInfo xmLanBindInfo) {
                DebugLog.print("StartBindLan", "===== onSuc:" + xmLanBindInfo);

            }
        });

        return true;
    }

    @Override
    public boolean enable() {
        // Features are enabled in the order smart link, voice link, search; disable turns voice
        // link off before smart link.
        controller.setSmartLinkEnabled(true);
        controller.setVoiceLinkEnabled(true);
        controller.setSearchEnabled(true);
        return true;
    }

    @Override
    public boolean disable() {
        controller.setVoiceLinkEnabled(false);
        controller.setSmartLinkEnabled(false);
        controller.setSearchEnabled(false);
        return true;
    }

    @Override
    public boolean isReady() {
        // isReady does more than check: it installs an empty completion callback, calls startAll,
        // then returns true.
        controller.isConnected();
        controller.setCompletionCallback(new SysController.CompletionCallback() {
            @Override
            public void run() {

            }
        });
        controller.startAll();
        return true;
    }

    @Override
    public boolean stop() {
        controller.isConnected();
        controller.cancel();
        controller.reset();
        return true;
    }
}
