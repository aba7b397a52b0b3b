/*
 * Sends the phone's Wi-Fi, account and server details through the controller's smart link, voice
 * link or both, as chosen by the XmLinkType, and searches for the device. start builds the
 * broadcast info and starts the chosen link modes. Unless the worker is marked mixed, it also
 * starts a broadcast UUID search and an IPC status callback, and both lead to sink.startBind.
 * enable, disable and isReady touch only the link modes that match the type, while search is
 * always switched and stop always cancels and then resets.
 */
package com.nordaren.core.sys;

import android.content.Context;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.utils.LogUtil;
import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLinkType;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sdkconfig.SdkIdentifierConfig;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.DebugLog;

public class WifiBindWorker implements SysWorker {


    private Context context;
    private SysController controller;
    private IXmSystem system;
    private SysListener sink;
    private SdkLogger logger;

    /**
     * When set through setMixed, start sends the link broadcasts only and skips the UUID search
     * and the status callback. setMixed must be called before start to have any effect.
     */
    private boolean isMixed = false;


    private String key;
    private String secret;

    /**
     * MixLink drives both smart link and voice link, and SmartLink or VoiceLink drives one each.
     * Any other type drives neither, but search still runs.
     */
    private XmLinkType linkType;

    WifiBindWorker(String key, String secret, XmLinkType type, SysListener sink, Context context, SysController controller, IXmSystem system, SdkLogger logger){
        this.key = key;
        this.secret = secret;
        this.sink = sink;
        this.context = context.getApplicationContext();
        this.controller = controller;
        this.system = system;
        this.logger = logger;
        this.linkType = type;
    }

    public void setMixed(boolean isMixed) {
        this.isMixed = isMixed;
    }

    @Override
    public boolean start() {
        NetworkInfo2 net = new NetworkInfo2(context);
        String wifiSSID = net.getWifiSsid();
        // As in the LAN worker, psw holds the phone's IP text from intToIp, or an empty string
        // when that is null.
        String psw = NetworkInfo2.intToIp(net.getIpInt());
        psw = psw == null ? "" : psw;
        XmAccount account = system.xmGetCurAccount();
        long userId = 0;
        long phoneIp = 0;

        // A demo or missing account leaves userId and phoneIp at 0.
        if (account != null && (!account.isDemo())) {
            phoneIp = account.getmMgrIp();
            userId = account.getmUserId();
        }
        String serverCode = system.xmGetServerCode();
        String loginCountry = system.xmGetUserLoginCountry();
        String language = context.getResources().getConfiguration().locale
                .getLanguage().trim();

        DebugLog.write("WifiBindWorkerTAG", "defaultLang.trim():" + language);
        LogUtil.debug("beginWork : defaultLang.trim : " + language);

        byte[] wifiMac = net.getWifiMac();

        // Unlike the LAN worker, key and secret fill the first and third arguments, so both travel
        // in the broadcast.
        XmSysDataDef.XmBroadcastInfo info = new XmSysDataDef.XmBroadcastInfo(key, net.getOriginSsid(), secret, wifiSSID, "s", psw, phoneIp, serverCode, language, userId, wifiMac);

        // For the BoYun identifier code, the broadcast's lengthOffset is set to 100 before any
        // link starts; other builds keep the value set by the constructor.
        if (SdkIdentifierConfig.identifierCode == (XmAppType.BoYun).value) {
            info.lengthOffset = 100;
        }

        // the Wi-Fi password is masked in the logs
        logger.log("xmStartCycleBroadCat-info- mSsid:{} ssid:{}  psw:{} mgrIp:{} data:{}" +
                "keytype:{} language:{} phoneIp:{}" +
                "serverAddr:{} userid:{} mac:{} ",
                key, info.ssid, "***", info.mgrIp,
                info.data, info.keytype, info.language, info.phoneIp,
                info.serverAddr, info.userid, new String(info.macAddr)
        );
        LogManager.updateLog(LogType.AddDev,
                new LogParam[]{new LogParam("ssid",
                        info.ssid),
                        new LogParam("psw","***"),
                        new LogParam("wifimac", new String(info.macAddr)),
                        new LogParam("mgrIp", "" + info.mgrIp),
                        new LogParam("serveraddr", info.serverAddr),
                        new LogParam("username",""), new LogParam("userid",""+info.userid),
                        new LogParam("location", loginCountry)});
        // A MixLink starts smart link before voice link, and both use the same info object.
        if(linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink){
            controller.startSmartLink(info);
        }
        if(linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink){
            controller.startVoiceLink(info);
        }
        // With isMixed false, the search and the status handling are set up after the links have
        // started.
        if(!isMixed){
            logger.logMessage("---xmStartGetUuidBySsid run begin---");
            controller.getUuidByBroadcast(info, new OnXmListener<String>() {

                @Override
                public void onSuc(String suc) {
                    onUuidFound(suc);
                }

                @Override
                public void onErr(XmErrInfo errInfo) {
                    logger.logMessage("@xmStartGetUuidBySsid----searched onErr:" + errInfo.errCode);
                }

                public void onUuidFound(String devuuid) {
                    logger.log("@xmStartGetUuidBySsid----searched uuid:{} -----", devuuid);
                    sink.startBind(devuuid);
                    LogManager.updateLog(LogType.AddDev, new LogParam("searchedUUID", devuuid));

                }
            });
            controller.setIpcStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {

                @Override
                public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
                    int st = status.status;
                    // Only status 1 starts binding, using the MAC. Statuses 0 and 2 are logged,
                    // and any other value is ignored.
                    switch (st) {
                        case 0:
                            logger.logMessage("--IPCStatus-ConnectWifiSuc");
                            break;
                        case 1:
                            logger.log("--IPCStatus-ConnectMgrSuc mac:{}", status.mac);
                            sink.startBind(status.mac);
                            break;
                        case 2:
                            logger.logMessage("--IPCStatus-ConnectMgrFai");
                            break;
                    }

                }
            });
        }

        return true;
    }

    @Override
    public boolean enable() {
        // Each if without braces guards only the next call; search is enabled whatever the type.
        if(linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink)
        controller.setSmartLinkEnabled(true);
        if(linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink)
        controller.setVoiceLinkEnabled(true);
        controller.setSearchEnabled(true);
        return true;
    }

    @Override
    public boolean disable() {
        // Disabling mirrors enable in reverse order: voice link, then smart link, then search.
        if(linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink)
        controller.setVoiceLinkEnabled(false);
        if(linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink)
        controller.setSmartLinkEnabled(false);
        controller.setSearchEnabled(false);
        return true;
    }

    @Override
    public boolean isReady() {
        // The completion callback is set only for types with voice link, and startAll runs only
        // for types with smart link. So a VoiceLink worker sets the callback but never calls
        // startAll.
        if(linkType == XmLinkType.MixLink || linkType == XmLinkType.VoiceLink) {
            controller.setCompletionCallback(new SysController.CompletionCallback() {
                @Override
                public void run() {

                }
            });
        }

        if(linkType == XmLinkType.MixLink || linkType == XmLinkType.SmartLink)
        controller.startAll();
        return true;
    }

    @Override
    public boolean stop() {
        controller.cancel();
        controller.reset();
        return true;
    }
}
