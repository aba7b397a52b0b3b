/*
 * Implements the SDK's single entry object. It loads the native libraries, starts the native layer
 * against a management server found from a country code or a server code, and then passes account,
 * device, playback, cloud file and IoT requests to XmSysApi. Slow calls hand a Runnable to NetTask
 * and report back through an OnXmListener or OnXmSimpleListener. Many of them keep one TaskFuture
 * field per kind of call, so a second call made while one is running is refused with errCode
 * 500001. initSemaphore makes callers wait for the background init. relocateSemaphore makes login,
 * country relocation and switching to a device's server run one at a time. The shared state
 * (account, device cache, LAN devices, server code, management ip, connection flags) is written by
 * these tasks and read by the getters and the permission checks.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Surface;

import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogType;
import com.nordaren.core.dns.IpcIpResolver;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.exception.XmErrorException;
import com.nordaren.core.exception.XmMessageException;
import com.nordaren.core.exception.XmStatusException;
import com.nordaren.core.feature.FeatureCheckDispatcher;
import com.nordaren.core.log2.LoggerConfiger;
import com.nordaren.core.logging.LoggerFactory;
import com.nordaren.core.log2.SdkLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarmFile;
import com.nordaren.core.model.XmAllNetTfIndexFile;
import com.nordaren.core.model.XmApSearchWifiRecvInfo;
import com.nordaren.core.model.XmApSearchWifiReqInfo;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmBaseStation;
import com.nordaren.core.model.XmBaseStationBindInfo;
import com.nordaren.core.model.XmBaseStationBindResult;
import com.nordaren.core.model.XmBaseStationControl;
import com.nordaren.core.model.XmBaseStationLowPowerState;
import com.nordaren.core.model.XmBaseStationReleaseChannelReq;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.model.NordaRenInfo;
import com.nordaren.core.model.XmCloudCredentialInfo;
import com.nordaren.core.model.XmCloudInfo;
import com.nordaren.core.model.XmCloudResultCode;
import com.nordaren.core.model.XmDevParamsFromAp;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceBriefInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmIotBindState;
import com.nordaren.core.model.XmIotControlModel;
import com.nordaren.core.model.XmIotDevice;
import com.nordaren.core.model.XmIotTimerSchedule;
import com.nordaren.core.model.XmIotTimerScheduleList;
import com.nordaren.core.model.XmIotUpgrade;
import com.nordaren.core.model.XmIotWakeupSchedule;
import com.nordaren.core.model.XmIpcIpParamRQ;
import com.nordaren.core.model.XmIpcIpParamRT;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmNetTfIndexFileInfo;
import com.nordaren.core.model.XmNetTypeInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmRtspSetting;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmShmTime;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmDeleteAccount;
import com.nordaren.core.model.xmDeviceSocketState;
import com.nordaren.core.model.xmIotTimeSchedule;
import com.nordaren.core.model.xmVerifyAccountREQ;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.netconfig.NetConfigApi;
import com.nordaren.core.netconfig.NetConfigManager;
import com.nordaren.core.netconfig.NetConfigManagerImpl;
import com.nordaren.core.permission.DemoPermissionChecker;
import com.nordaren.core.permission.OwnerPermissionChecker;
import com.nordaren.core.permission.PermissionChecker;
import com.nordaren.core.permission.PermissionRequest;
import com.nordaren.core.play.ErrorMessageTable;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.sdkconfig.SdkIdentifierConfig;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.util.AccountNameCodec;
import com.nordaren.core.util.ContextBinder;
import com.nordaren.core.util.NetworkTypes;
import com.nordaren.core.util.ParseUtil;
import com.nordaren.core.log.Logs;
import com.nordaren.core.view.decoderView.DecoderHost;
import com.nordaren.core.view.decoderView.listener.DecodeErrorListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.DebugLog;
import com.nordaren.utils.FileExistUtils;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.net.NetTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 类描述:执行命令中心，此类从API接口开放到context创建初始化的接口，API功能实现都在些执行。  包括设备管理，帐户管理
 */
public class XmSystemImpl implements ClientProvider, PanoProvider, IXmSystem, DecoderHost {
    /**
     * The singleton, created on the first getInstance call. The private constructor loads the
     * native libraries and builds XmSysApi, so that first call does all of this loading work on
     * the thread that makes it.
     */
    private static XmSystemImpl instance;
    /**
     * Read by loadNativeLibIfNeeded. A library is loaded when it has no entry or when its entry is
     * true, and it is skipped only when it is mapped to false. Nothing in this class puts entries
     * into the map, so unless outside code adds one, every library named in the constructor is
     * loaded.
     */
    public static HashMap<String, Boolean> loadedLibs = new HashMap<String, Boolean>();
    /**
     * API控制实现类。 所有API调用底层都在这个里面实现
     */
    private XmSysApi sysApi;
    //判断是否初始化
    private volatile boolean inited = false;

    private SdkLogger logger;

    private LoggerConfiger loggerConfiger;

    private XmSysEventDistributor sysEventDistributor;

    private volatile boolean initFailed = false;
    private IXmExtraBinderManager extraBinderManager = null;

    private PermissionChecker permissionChecker;

    /**
     * Has a single permit, which stands for "no init in progress". Readers such as isInited and
     * waitForSysInit take the permit and give it back at once, so they only wait on it and never
     * keep it.
     */
    private Semaphore initSemaphore = new Semaphore(1);
    /**
     * While this future is set and not done, a further initSystem call fails with 500001. The init
     * task sets it back to null when it finishes, whether the init worked or not, so a failed init
     * can be tried again.
     */
    private NetTask.TaskFuture initFuture;
    /**
     * Guards xmReLocateCountry. A call made while this future is set and not done is refused with
     * 500001. The task clears it when it finishes.
     */
    private NetTask.TaskFuture relocateTask;
    /**
     * Has one permit and is shared by relocation, xmConnectToDevServer, the login tasks and
     * xmLoginDemo. Each one takes the permit before it changes the server or the account, and
     * gives it back on every way out. A relocation therefore waits until a whole login, device
     * fetch included, has finished, and a login waits for a relocation in the same way.
     */
    private Semaphore relocateSemaphore = new Semaphore(1);
    /**
     * Guards xmConnectToDevServer in the same way as relocateTask. Its task sets it back to null
     * when it finishes.
     */
    private NetTask.TaskFuture devServerTask;
    /**
     * The application context, stored by initSystem and by xmIotInit. Later calls that read
     * preferences, send broadcasts or build the binder manager use it, so they need one of those
     * inits to have run first.
     */
    private Context appContext;
    /**
     * The country code of the current session. It is set at init only when a server code is known,
     * and it is replaced on relocation and on a device server switch.
     */
    private String userCountryCode = null;
    /**
     * The management server ip last resolved. It is written together with serverCode and only when
     * the lookup gave a non-empty ip, so a failed lookup keeps the previous server.
     */
    private String mgrIp = null;
    /**
     * The server code the native layer is currently set to. xmConnectToDevServer and
     * xmCheckDevIsCommonServer compare a device's server code with it.
     */
    private String serverCode = null;
    /**
     * Tells how serverCode was last set. It stays 0 until a server is chosen. After that it is 1
     * after init, 2 after xmConnectToDevServer and 3 after xmReLocateCountry.
     */
    private int serverCodeConfigType = 0;
    private int reservedValue = 0;
    /**
     * Set in the constructor from NetConfigManager. Every flow that reads the server domain (init,
     * relocation, country parsing) first calls start(ctx, countryCode) on it.
     */
    private NetConfigApi netConfig = null;

    private RegionServers.Marker marker = new RegionServers.Marker() {
    };

    /**
     * The pano list held in memory after the first successful load. It is read and written only
     * under panoLock.
     */
    private XmPanoEx[] panoExs = null;

    /**
     * Checked and assigned under lockRemote, so that two callers of xmGetRemoteDeviceListFromNet
     * cannot both find it free.
     */
    private NetTask.TaskFuture remoteListTask = null;

    /**
     * Builds the singleton lazily under the class lock. The outer null check skips the lock once
     * the instance exists. The inner check stops two threads that waited on the lock from building
     * two instances.
     */
    public static IXmSystem getInstance() {
        if (instance == null) {
            synchronized (XmSystemImpl.class) {
                if (instance == null) {
                    instance = new XmSystemImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The same singleton seen as a DecoderHost. The cast always succeeds because the class
     * implements that interface.
     */
    public static DecoderHost getDecoderViewInstance() {
        return (DecoderHost) getInstance();
    }

    /**
     * The same singleton seen as a ClientProvider. The cast always succeeds for the same reason.
     */
    public static ClientProvider getSystemInstance() {
        return (ClientProvider) getInstance();
    }

    /**
     * Any Throwable from System.loadLibrary, UnsatisfiedLinkError included, is logged and
     * swallowed. A library that is missing or cannot be loaded therefore does not stop the
     * constructor; only the failure is recorded in the log.
     */
    private void loadNativeLibIfNeeded(String libName) {
        if (loadedLibs.get(libName) == null || loadedLibs.get(libName)) {
            try {
                System.loadLibrary(libName);
                logger.log("@loadlibrary loadLibraryIfNeed:" + libName);
            } catch (Throwable e) {
                logger.log("@loadlibrary exception lib:" + libName + " msg:" + e.getMessage());
            }
        }
    }

    @Override
    public IXmSysEventDistributor xmGetSysEventDistributor() {
        return this.sysEventDistributor;
    }

    // weak reference to user stream callback
    private WeakReference<DecodeErrorListener> streamCallbackRef;

    public static final Object panoLock = new Object();
    public static final Object lockRemote = new Object();

    /**
     * The order here matters. The logger is created first because loadNativeLibIfNeeded writes to
     * it. The libraries are loaded before XmSysApi is used, because a native method can only run
     * after its library has been loaded.
     */
    private XmSystemImpl() {
        LoggerFactory.LoggerBundle log = LoggerFactory.create();
        logger = log.logger;
        loggerConfiger = log.configer;
        loadNativeLibIfNeeded("pwnativenetsdk");
        loadNativeLibIfNeeded("voiceRecog");
        loadNativeLibIfNeeded("avformat");
        loadNativeLibIfNeeded("avcodec");
        loadNativeLibIfNeeded("avdevice");
        loadNativeLibIfNeeded("avfilter");
        loadNativeLibIfNeeded("swresample");
        loadNativeLibIfNeeded("swscale");
        loadNativeLibIfNeeded("avutil");

        sysEventDistributor = new XmSysEventDistributor(logger);
        sysApi = new XmSysApi();
        // The native layer is given the event distributor here. Device, disconnect and TF index
        // events raised in native code reach the listeners registered on sysEventDistributor
        // through it.
        sysApi.native_registeEventDistributor(sysEventDistributor);
        // Permission checks pass through a chain: DemoPermissionChecker comes first, with
        // OwnerPermissionChecker linked as its next checker.
        permissionChecker = new DemoPermissionChecker();
        permissionChecker.setNext(new OwnerPermissionChecker());
        featureDispatcher = new FeatureCheckDispatcher();
        netConfig = NetConfigManager.getInstance();
        netConfig.setLogger(logger);
        // Errors that NetTask reports from its tasks go into this SDK's logger, but only when a
        // logger exists.
        NetTask.setErrorReporter(new NetTask.ErrorReporter(){
            @Override
            public void report(String str) {
                if (logger != null) {
                    logger.log(str);
                }
            }
        });
    }

    @Override
    public SdkLogger getLoggerConfig() {
        return logger;
    }

    @Override
    public LoggerConfiger xmGetLoggerConfiger() {
        return loggerConfiger;
    }

    /**
     * Blocks while an init holds initSemaphore, by taking the permit and giving it back at once.
     * The flag read after that reflects a finished init, not one that is still running. If the
     * wait is interrupted, the flag is read at once.
     */
    @Override
    public boolean isInited() {
        try {
            initSemaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            initSemaphore.release();
        }

        return inited;
    }

    /**
     * The argument order changes here: initSystem takes the country code before the server code.
     * With bCountryCode false, the given server code is used as it is and is not looked up from
     * the country.
     */
    @Override
    public boolean xmInitWithServerCodeAndCountryCode(Context ctx, String serverCode, String countryCode, OnXmSimpleListener listener) {
        return initSystem(ctx,countryCode,serverCode,false,listener);
    }


    /**
     * Passes an empty server code and bCountryCode true. The init task then looks up the server
     * code from the country code through netConfig.getServerDomain.
     */
    @Override
    public boolean xmInit(Context ctx, String countryCode, OnXmSimpleListener listener) {
        return initSystem(ctx,countryCode,"",true,listener);
    }

    /**
     * Not read or assigned anywhere except the check in initSystem.
     */
    private Handler mainHandler;
    /**
     * The thread that runs TF index searches. xmSearchTfIndexFile creates it the first time it is
     * called and keeps it for later calls.
     */
    private HandlerThread handlerThread;
    /**
     * Posts work onto handlerThread's looper. It is created in the same step as the thread, so it
     * is never null while the thread exists.
     */
    private Handler handler;

    /**
     * Returns true when init is already done or when the background task was started. It returns
     * false when a task is already running (500001) or the manifest identifiers are missing
     * (500005). The real outcome comes through the listener. Steps: read the identifiers, take
     * initSemaphore, then in the task start netConfig, resolve the server code and the management
     * ip, run the native init and give the semaphore back.
     */
    public boolean initSystem(final Context ctx, final String countryCode, final String serverCode,final boolean bCountryCode, final OnXmSimpleListener listener) {
        LogUtil.debug("AAAAAAAAAA","=====xmInit=====");
        // A finished init answers at once on the caller's thread, without taking any lock.
        if(inited){
            LogUtil.debug("AAAAAAAAAA","=====xmInit=====");
            if( listener != null){
                listener.onSuc();
            }
            return true;
        }
        LogUtil.debug("AAAAAAAAAA","=====xmInit=====");
        // A running init turns the call away. The first caller's listener will get the result, not
        // this one.
        if (initFuture != null && !initFuture.isDone()) {
            LogUtil.debug("AAAAAAAAAA","=====xmInit=====");
            if (listener != null) {
                listener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
            }
            return false;
        }
        LogUtil.debug("AAAAAAAAAA","=====xmInit=====");
        // Only the application context is kept, never the context passed in. SdkIdentifierConfig
        // reads the application type id and prefix from the manifest meta-data.
        appContext = ctx.getApplicationContext();
        SdkIdentifierConfig.init(appContext);

        // Without valid meta-data the call fails before the semaphore is touched, so there is
        // nothing to give back.
        if (!SdkIdentifierConfig.loadIdentifier(appContext)) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(100L, 500005L, "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!"));
            }
            Log.e("XmSDKWarn", "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!");
            logger.log("Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!");
            return false;
        }
        logger.log("@xmInit AppTypePrefixKey:PW_CONFIG_SDK_IDENTIFIER_STRING AppTypeId:"
                + SdkIdentifierConfig.identifierCode);

        if (mainHandler != null) {
            mainHandler = new Handler(appContext.getMainLooper());
        }
        // A disconnect from the management server clears mgrConnected and tells the connect-state
        // listeners, through MgrDisconnectListener.
        sysEventDistributor
                .registerOnMgrDisconnectListener(new MgrDisconnectListener());
        // The semaphore is held for the whole background init and is released by the task, or at
        // once below when an earlier init has already finished.
        // waitForSysInit and isInited block on it until then.
        try {
            initSemaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked again after the permit is taken. An init that finished while this call waited on
        // the semaphore leaves inited true, and the permit is given straight back.
        if (inited) {
            initSemaphore.release();
            if (listener != null) {
                listener.onSuc();
            }
            return true;
        }

        // From here on the task owns initSemaphore. It gives it back on the failed-lookup return,
        // after the native init, and in the catch block, so no way out leaves it held.
        initFuture = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.tagThread("xmInit thread");
                try {
                    logger.logFormat(
                            "@xmInit,begin appversion:{} appname:{} pkgname:{} processname:{} countrycode:{} servercode:{}",
                            AppUtils.getVersionName(ctx), AppUtils.getAppName(ctx),
                            AppUtils.getPackageName(ctx), AppUtils.getProcessName(ctx), countryCode, serverCode);

                    // The server domain and the camera type table are read from netConfig only
                    // after start has run for this country code.
                    netConfig.start(ctx, countryCode);

                    // If the device type map cannot be loaded, that is only logged and init goes
                    // on. Device types looked up later may then not resolve.
                    StringIntPair[] devTypeMap = null;
                    try {
                        devTypeMap =netConfig.getCameraTypes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (devTypeMap == null) {
                        logger.log("@xmInit,get device type map error----");
                    }
                    logger.logFormat("@xmInit,getDevTypeMap over bCountryCode:{}",bCountryCode);
                    String serverCodeTemp=serverCode;
                    // With an explicit server code the country code is stored at once. When the
                    // server code is looked up, the country code is stored only if the lookup
                    // found a server code.
                    if(!bCountryCode) {
                        userCountryCode = countryCode;
                        logger.logFormat("@xmInit,login with servercode:{}",countryCode);
                    }
                    else{
                        try{
                            serverCodeTemp=netConfig.getServerDomain();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            serverCodeTemp="";
                        }
                        if(!TextUtils.isEmpty(serverCodeTemp))
                        {
                            userCountryCode = countryCode;
                        }
                        logger.logFormat("@xmInit,the parsed servercode is:{},contrycode is:{}　",serverCodeTemp,countryCode);
                    }
                    // Stays null when no server code is known. It becomes an empty string before
                    // the lookup, so a resolver that throws still leaves it empty. Either way the
                    // check below then ends the init.
                    String mgrIp = null;
                    if (!TextUtils.isEmpty(serverCodeTemp)) {
                        mgrIp = "";
                        try {
                            mgrIp = IpcIpResolver.getIpcMgrIp(ctx, serverCodeTemp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Logs.debug("servercode:" + serverCodeTemp + ",mCountryCode:" + userCountryCode + ",mgrIp:" + mgrIp);

                    // The fields change only when a usable ip was found. Config type 1 marks a
                    // server chosen at init.
                    if(!TextUtils.isEmpty(mgrIp)){
                        XmSystemImpl.this.serverCode=serverCodeTemp;
                        serverCodeConfigType = 1;
                        XmSystemImpl.this.mgrIp = mgrIp;
                    }

                    // If either the server code or the ip is missing, init ends with 30001. The
                    // semaphore is given back here because the return skips the release further
                    // down.
                    if (TextUtils.isEmpty(mgrIp)
                            || TextUtils.isEmpty(serverCodeTemp)) {
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(100L, 30001L, "parse login ip err"));
                        }

                        initSemaphore.release();

                        return;
                    }
                    // The native init receives the device model pairs, the management ip, the
                    // context, the screen density in dpi and two flags.
                    final XmSysDataDef.XmInitInfo initInfo = new XmSysDataDef.XmInitInfo();
                    initInfo.DevModels = netConfig.getModelPairs();
                    // Reads element 0 of the model list. A null or empty list throws here, and the
                    // outer catch turns that into an init error.
                    LogUtil.info("INit","----DevModels--- "+initInfo.DevModels[0]);
                    LogManager.updateLog(LogType.Init,
                            new LogParam("servercode", XmSystemImpl.this.serverCode),
                            new LogParam("mgrip", mgrIp));
                    initInfo.MgrIp = mgrIp;
                    initInfo.mAppContext = ctx;
                    initInfo.ppi = appContext.getResources().getDisplayMetrics().densityDpi;
                    // Pieces mode is on only for the two PELRELIO application type ids.
                    initInfo.isPieces = SdkIdentifierConfig.identifierCode == XmAppType.PELRELIO.value || SdkIdentifierConfig.identifierCode == XmAppType.PELRELIO_COMPAT.value;
                    initInfo.useIpv6 = false;

                    // native_xmInit runs on a thread of its own, and this task waits for it with
                    // join. Its result comes back through the AtomicBoolean.
                    final AtomicBoolean initOk = new AtomicBoolean(false);
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            initOk.set(sysApi.native_xmInit(initInfo));
                        }
                    };
                    t.start();
                    try {
                        t.join();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // On success only the flag is set; the listener is called further down, after
                    // the permit has been given back. On failure the native error info is reported
                    // at once.
                    if (initOk.get()) {
                        logger.logFormat(
                                "@xmInit,suc mgrip:{} sdkversion:{} sdkversioncode:{} apptypeid:{} appprefix:{}",
                                initInfo.MgrIp, "1.10.2", 10,
                                SdkIdentifierConfig.identifierCode,
                                SdkIdentifierConfig.identifierString);
                        inited = true;

                    } else {
                        if (listener != null) {
                            listener.onErr(xmGetErrInfo());
                        }
                        inited = false;
                    }

                    //init mgr monitor
                    if (mgrMonitor == null) {
                        // Both monitors are created once, whether or not the native init worked.
                        // mgrMonitor is started after a login has fetched its devices, and
                        // iotMonitor after an IoT sign-in.
                        mgrMonitor = new XmMgrMonitor(appContext);
                    }
                    if (iotMonitor == null) {
                        iotMonitor = new XmIotMgrMonitor(appContext);
                    }

                    // Given back before the listener runs. Code in onSuc that waits for init, such
                    // as a login with its one-second wait, therefore finds the permit free.
                    // Clearing initFuture lets a later initSystem call start a new task.
                    XmSystemImpl.this.initSemaphore.release();
                    initFuture = null;

                    if (inited && listener!= null) {
                        listener.onSuc();
                    }
                    logger.log("@xmInit,end");
                    // From now on, device add, rename and delete events keep deviceCache up to
                    // date. Results of LAN searches go into lanDevices.
                    sysEventDistributor.registerOnDevAddListener(deviceChangeListener);
                    sysEventDistributor.registerOnDevRenameListener(deviceChangeListener);
                    sysEventDistributor.registerOnDevDeleteListener(deviceChangeListener);
                    xmGetExtraBinderManager().xmAddLanSearchListener(lanSearchListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    XmSystemImpl.this.initSemaphore.release();
                    logger.log("@xmInit,Exception " + e.toString());

                    if (listener != null) {
                        listener.onErr(xmGetErrInfo());
                    }
                    initFuture = null;

                }
            }
        });
        // Runs on the caller's thread right after the task is submitted. The return value true
        // only means the task has started.
        ContextBinder.bind(appContext);
        return true;
    }

    @Override
    public String xmGetMgrIp() {
        return mgrIp;
    }

    /**
     * Loads the pano list once, under panoLock, and hands it to the native layer. A null result is
     * not kept, so the next call asks netConfig again, and the native pano init runs only for a
     * list that was found.
     */
    @Override
    public XmPanoEx[] getPanos() {
        synchronized (panoLock) {
            if (panoExs != null) {
                return panoExs;
            }
            panoExs = netConfig.getPanoExes();
            if (panoExs != null) {
                logger.log("---------PanoEx get SUC----------");
                sysApi.native_xmPanoExInit(panoExs);
                LogUtil.debug("AAAAAEEEEE", "");
            } else {
                logger.log("---------PanoEx get FAI----------");
            }
        }
        return panoExs;
    }

    /**
     * Only finds and reports the server code for a country. Unlike xmReLocateCountry, it changes
     * no field. An empty country code fails at once on the caller's thread. The listener is called
     * without a null check.
     */
    @Override
    public boolean xmParseCountryCodeToServerCode(final Context ctx, final String countryCode, final OnXmListener<String> listener) {
        if (TextUtils.isEmpty(countryCode)) {
            listener.onErr(new XmErrInfo());
            return false;
        }
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.tagThread("xmParseCountryCodeToServerCode thread");
                netConfig.start(ctx,countryCode);
                String serverCode = netConfig.getServerDomain();
                logger.logFormat(
                        "@xmParseCountryCodeToServerCode,countrycode:{} parse servercode:{}----",
                        countryCode, serverCode);
                if (TextUtils.isEmpty(serverCode)) {
                    listener.onErr(new XmErrInfo());
                } else {
                    listener.onSuc(serverCode);
                }
            }
        });
        return true;
    }

    @Override
    public int xmGetServercodeConfigType() {
        return serverCodeConfigType;
    }

    /**
     * Moves the session to the server of another country. It is refused with 500001 while a
     * relocation runs and with 500002 before init. The caller's thread takes relocateSemaphore
     * before the task is submitted, so the caller blocks here while a login or a server switch
     * holds it.
     */
    @Override
    public boolean xmReLocateCountry(final String countryCode, final OnXmListener<String> listener) {
        if (relocateTask != null && !relocateTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(-100L, 500001L, "task already running"));
            }

            return false;
        }
        if (!inited) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(-100L, 500002L, "SYS NOT INIT"));
            }

            return false;
        }
        try {
            relocateSemaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.log("@xmReLocateCountry begin ReLocate countryCode:" + countryCode);
        relocateTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.tagThread("xmReLocateCountry thread");
                try {
                    // Same lookup as at init: start netConfig for the new country, read the server
                    // domain, then resolve the management ip from it.
                    netConfig.start(appContext,countryCode);
                    String parseServercode = netConfig.getServerDomain();
                    String mgrip = null;
                    if (!TextUtils.isEmpty(parseServercode)) {
                        mgrip = IpcIpResolver
                                .getIpcMgrIp(appContext, parseServercode);
                        LogUtil.debug("xmsystem", "xmReLocateCountry mgrIp" + mgrip);
                    }
                    // If nothing can be resolved, the call ends with 30001 and the permit is given
                    // back. None of the server fields have been changed yet, so the old server
                    // stays in use.
                    if (TextUtils.isEmpty(parseServercode)
                            || TextUtils.isEmpty(mgrip)) {
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(-100L, 30001L, "xmReLocateCountry parse login ip err"));
                        }

                        relocateSemaphore.release();

                        logger.log("@xmReLocateCountry parse login ip err");

                        return;
                    }

                    logger.logFormat(
                            "@xmReLocateCountry,the parsed servercode is:{},contrycode is:{},mgrip is:{},first login servercode is:{}",
                            parseServercode, countryCode, mgrip, serverCode);
                    // Config type 3 marks a server chosen by relocation. The fields are written
                    // before the logout below runs.
                    serverCode=parseServercode;
                    serverCodeConfigType = 3;
                    XmSystemImpl.this.mgrIp = mgrip;
                    userCountryCode = countryCode;
                    LogUtil.info("MgrDisconn", "===native_xmReConfigMgrIp------==");
                    // xmMgrDisconnect does nothing in this class and only returns true. The
                    // account is logged out only when there is one, so after relocation the user
                    // has to log in again on the new server.
                    xmMgrDisconnect();
                    logger.log("@xmReLocateCountry xmMgrDisconnect over");
                    if (loginAccount != null) {
                        xmLogout();
                    }
                    logger.log("@xmReLocateCountry xmLogout over");

                    // Points the native layer at the new management ip. The result decides which
                    // callback the listener gets, after the IoT steps.
                    boolean bres = sysApi.native_xmReConfigMgrIp(mgrip);
                    xmIotLogout();
                    // The IoT ip for the new server may be empty. In that case xmIotResetNetMgrIp
                    // sets iotEnabled to false, which stops IoT device lists from being merged
                    // later.
                    String iotIp = IpcIpResolver.getServerIp(appContext, serverCode, userCountryCode);
                    xmIotResetNetMgrIp(iotIp);
                    logger.logFormat("@xmReLocateCountry native_xmReConfigMgrIp over bres:{}", bres);

                    // The listener is called here without a null check, unlike the early failure
                    // paths above.
                    if (!bres) {
                        listener.onErr(xmGetErrInfo());
                    } else {
                        listener.onSuc(serverCode);
                    }
                    relocateSemaphore.release();
                    logger.log("@xmReLocateCountry over");
                } catch (Exception e) {
                    logger.log("@xmReLocateCountry Exception " + e.toString());
                    relocateSemaphore.release();
                    listener.onErr(xmGetErrInfo());
                }
                relocateTask = null;
            }
        });
        return true;
    }

    /**
     * Switches the session to the server that holds a given device. It needs a loaded device cache
     * that contains the device, and fails with 500004 otherwise. If the device's server code
     * equals the current one, it reports success at once without touching the semaphore. Example:
     * current server A, device on server B: B's management ip is resolved, the account is logged
     * out, config type becomes 2 and the native layer is pointed at B.
     */
    @Override
    public boolean xmConnectToDevServer(final String countryCode, final int cameraId, final OnXmSimpleListener listener) {
        if (deviceCache == null) {
            listener.onErr(new XmErrInfo(-100L, 500004L, ""));
            return false;
        }
        LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===1");
        final XmDevice device = xmFindDevice(cameraId);
        if (device == null) {
            listener.onErr(new XmErrInfo(-100L, 500004L, ""));
            return false;
        }
        LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===2");
        if (device.getmServerCode().equals(serverCode)) {
            listener.onSuc();
            return true;
        }
        LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===3");
        // This check comes after the same-server shortcut, so a call that needs no switch still
        // succeeds while a switch is running.
        if (devServerTask != null && !devServerTask.isDone()) {

            if (listener != null) {
                listener.onErr(new XmErrInfo(-100L, 500001L, "task already running"));
            }
            return false;
        }
        LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===4");
        LogUtil.info("RelocateSem", "==xmConnectToDevServer1==");
        // The caller's thread blocks here until no login or relocation holds the permit.
        try {
            relocateSemaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===5");
        LogUtil.info("RelocateSem", "==xmConnectToDevServer2==");
        devServerTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===6");
                DebugLog.tagThread("xmConnectToDevServer thread");
                try {
                    // The device's own server code picks the management ip, not the country code.
                    String mgrip = IpcIpResolver.getIpcMgrIp(appContext, device.getmServerCode());
                    LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===7" + mgrip);

                    if (mgrip == null) {
                        if (listener != null) {
                            listener.onErr(new XmErrInfo(100L, 30001L, "xmConnectToDevServer parse login ip err"));
                        }
                        LogUtil.info("RelocateSem", "==xmConnectToDevServer3==");
                        relocateSemaphore.release();
                        return;
                    }
                    LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===8");

                    // The fields change before the logout. After this, xmCheckDevIsCommonServer
                    // gives true for devices on the new server.
                    serverCode = device.getmServerCode();
                    serverCodeConfigType = 2;
                    XmSystemImpl.this.mgrIp = mgrip;
                    userCountryCode = countryCode;
                    logger.logFormat(
                            "@xmConnectToDevServer devName:{} devId:{} toservercode:{} curServerCode:{} tomgrip:{} mCountryCode:{]",
                            device.getmName(), device.getmCameraId(),
                            device.getmServerCode(),
                            serverCode, mgrip, userCountryCode);
                    LogUtil.debug("qiehuanfuwuqi",
                            "===xmConnectToDevServer===9 mServerCode:" + serverCode + ",mServerCodeConfigType:" + serverCodeConfigType + ",mCountryCode:" + userCountryCode);
                    // The order is logout, disconnect, IoT logout, new IoT ip, and only then the
                    // native reconfigure. The account is already logged out when the new server ip
                    // is applied.
                    if (loginAccount != null) {
                        LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===10");
                        xmLogout();
                    }
                    xmMgrDisconnect();
                    xmIotLogout();
                    String iotIp = IpcIpResolver.getServerIp(appContext, serverCode, userCountryCode);
                    xmIotResetNetMgrIp(iotIp);
                    LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===11");
                    LogUtil.info("Server", "--xmConnectToDevServer native_xmReConfigMgrIp---");
                    boolean bres = sysApi.native_xmReConfigMgrIp(mgrip);
                    LogUtil.info("Server", "--xmConnectToDevServer native_xmReConfigMgrIp after---" + bres);
                    LogUtil.debug("qiehuanfuwuqi", "===xmConnectToDevServer===11" + bres);

                    if (!bres) {
                        listener.onErr(xmGetErrInfo());
                    } else {
                        listener.onSuc();
                    }
                    LogUtil.info("RelocateSem", "==xmConnectToDevServer4==");
                    relocateSemaphore.release();
                } catch (Exception e) {
                    logger.log("@xmConnectToDevServer Exception " + e.toString());
                    relocateSemaphore.release();
                    listener.onErr(xmGetErrInfo());
                }
                devServerTask = null;
            }
        });
        return true;
    }

    /**
     * 等待系统初始化
     */
    private boolean waitForSysInit(long timeout) throws XmStatusException {
        boolean acquired = false;
        try {
            // Waits up to timeout milliseconds for initSemaphore and gives the permit straight
            // back, so it never keeps it. Example: waitForSysInit(1000) during an init that takes
            // 3 seconds throws XmStatusException after 1 second. Interruption counts as a timeout.
            acquired = initSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            acquired = false;
        } finally {
            if (acquired) {
                initSemaphore.release();
            }
        }
        if (!acquired) {
            throw new XmStatusException("XmSysApi init out of wait time:"
                    + timeout + "ms");
        }
        return true;
    }

    /**
     * Throws XmErrorException when init has not finished. Otherwise it returns true, so callers
     * that write if (checkSysInited()) never see false.
     */
    private boolean checkSysInited() throws XmErrorException {
        if (!inited) {
            throw new XmErrorException("system not init!!!");
        }
        return true;
    }

    /**
     * With no account logged in the answer is false, and the chain is not asked.
     */
    @Override
    public boolean xmCheckAccountPermisstion(XmPermissonAction action) {
        if (loginAccount == null) {
            return false;
        }

        return permissionChecker.check(new PermissionRequest(action, loginAccount));
    }

    /**
     * The device is looked up in the cache first and then among LAN devices. If there is no
     * account or no device, the answer is false without asking the chain.
     */
    @Override
    public boolean xmCheckPermisson(XmPermissonAction action, int cameraId) {
        XmDevice device = findCachedDevice(cameraId);
        if (loginAccount == null) {
            return false;
        }
        if (device == null) {
            return false;
        }
        return permissionChecker.check(new PermissionRequest(action, loginAccount, device));
    }

    // ===============================
    // feature check for devices
    // ===============================
    private FeatureCheckDispatcher featureDispatcher;

    /**
     * Gets the live cached device, not a copy. When the camera is unknown, null is passed to the
     * dispatcher unchanged.
     */
    @Override
    public boolean xmCheckFeature(XmFeatureAction actionData, int cameraId) {
        XmDevice device = findCachedDevice(cameraId);
        boolean isFeatureSupported = featureDispatcher.isFeatureSupported(device, actionData);

        return isFeatureSupported;
    }

    /**
     * The check and the assignment of the task happen under lockRemote, so two callers cannot both
     * pass the running-task check. It fails with 500001 while a search runs and with 40002 without
     * Ctrl_SearchRemoteFile permission.
     */
    @Override
    public boolean xmGetRemoteDeviceListFromNet(final int cameraId,
                                                final Time startTime, final Time endTime,
                                                final OnXmListener<List<XmRemoteFile>> listener) {
        synchronized (lockRemote) {
            if (remoteListTask != null && !remoteListTask.isDone()) {
                listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
                return false;
            }

            if (!xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile, cameraId)) {
                listener.onErr(new XmErrInfo(109L, 40002L, ""));
                return false;
            }

            remoteListTask = NetTask
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.tagThread("xmGetRemoteDeviceListFromNet thread");

                            IXmInfoManager iXmInfoManager = xmGetInfoManager(cameraId);
                            // The camera version is asked for first, but both outcomes then fetch
                            // the same file list with the same arguments. The version string is
                            // not passed on.
                            iXmInfoManager.xmGetCameraVersion(new OnXmListener() {
                                @Override
                                public void onSuc(Object o) {
                                    onCameraVersion((String) o);
                                }

                                @Override
                                public void onErr(XmErrInfo xmErrInfo) {
                                    List<XmRemoteFile> l = sysApi
                                            .native_xmGetRemoteFiles(cameraId,
                                                    startTime, endTime, false);
                                    if (listener == null) {
                                        return;
                                    }
                                    // A null list means the native search failed, so the native
                                    // error info is reported. An empty list is reported as
                                    // success.
                                    if (l == null) {
                                        listener.onErr(xmGetErrInfo());
                                    } else {
                                        listener.onSuc(l);
                                    }
                                }

                                public void onCameraVersion(String version) {
                                    Log.d("XmTimeLineFragment ", "xmGetWifi onSuc: cameraId:" + cameraId + ":startTime:" + String.valueOf(startTime) + ":endTime:" + String.valueOf(endTime));
                                    List<XmRemoteFile> l = sysApi
                                            .native_xmGetRemoteFiles(cameraId,
                                                    startTime, endTime, false);

                                    Log.d("XmTimeLineFragment ", "xmGetWifi onSuc:=========2XmRemoteFile: " + (l == null ? -1 : l.size()));

                                    if (listener == null) {
                                        return;
                                    }

                                    if (l == null) {
                                        listener.onErr(xmGetErrInfo());
                                    } else {
                                        listener.onSuc(l);
                                    }
                                }
                            });
                            // Cleared when the runnable ends, so the next search is allowed once
                            // this task is done.
                            remoteListTask = null;
                        }
                    });

            return true;
        }
    }


    private NetTask.TaskFuture indexTask = null;

    /**
     * Fails with 500001 while a search runs and with 40002 without permission. The task reports
     * the native search result directly: onSuc for true, the native error info for false.
     */
    @Override
    public boolean xmSearchRemoteIndexFile(final int cameraId,
                                           final XmShmTime shmTime, final String indexPath, final OnXmSimpleListener listener) {
        if (indexTask != null && !indexTask.isDone()) {
            listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
            return false;
        }

        if (!xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile, cameraId)) {
            listener.onErr(new XmErrInfo(109L, 40002L, ""));
            return false;
        }

        indexTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.tagThread("xmSearchRemoteIndexFile thread");
                LogUtil.debug("AAAAAEEEEE", "indexPath:" + indexPath);
                boolean ret = sysApi.native_xmSearchRemoteIndexFile(
                        cameraId, shmTime, indexPath);
                LogUtil.debug("AAAAAEEEEE2",
                        "xmSearchRemoteIndexFile ret:" + ret);
                if (ret) {
                    listener.onSuc();
                } else {
                    listener.onErr(xmGetErrInfo());
                }
                indexTask = null;
            }
        });
        return true;
    }

    /**
     * Lets only one of the two places that end a TF index search run at a time: the last-packet
     * callback and the timeout check. This ensures that exactly one of onSuc and onErr is called.
     */
    private final Object tfIndexLock = new Object();

    /**
     * Returns true once the search is queued; the outcome comes through the listener. A missing
     * permission fails at once with 40002.
     */
    @Override
    public synchronized boolean xmSearchTfIndexFile(final int cameraId,
                                       final XmShmTime shmTime, final String indexPath, final OnXmSimpleListener listener) {
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile, cameraId)) {
            listener.onErr(new XmErrInfo(109L, 40002L, ""));
            return false;
        }


        // All TF index searches run one after another on a single lazily created HandlerThread, so
        // searches never overlap each other. It is created under this method's lock, so that a
        // second caller never sees the thread without its handler.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("xmSearchTfIndexFile");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        // Each search runs as one runnable on the handler thread. The runnable blocks for up to 5
        // seconds, so a queued search starts only after the one before it has ended or timed out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A semaphore with one permit is taken at once, leaving none. Whoever finds it
                // empty under tfIndexLock releases it and reports. The first to arrive wins: the
                // callback with onSuc or the timeout path with onErr. The other one then finds a
                // permit and reports nothing.
                final Semaphore sem = new Semaphore(1);
                try {
                    sem.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // A new listener is registered for each search, before the native call starts, so
                // packets that arrive during that call are not missed.
                xmGetSysEventDistributor().registerOnNetTfIndexFileInfoListener(new XmSysEvent.NetTfIndexFileInfoListener() {
                    @Override
                    public void onNetTfIndexFileInfo(XmNetTfIndexFileInfo info) {
                        // Only the final packet settles the search, for example packet 5 of 5. It
                        // also removes this listener. Earlier packets are ignored here.
                        if (info.getCurrentPacketNum() == info.getTotalPacketNum()) {
                            xmGetSysEventDistributor().unregisterOnNetTfIndexFileInfoListener(this);
                            Logs.debug("download index:OnXmNetTfIndexFileInfoListener:" + info.getDevice_id());
                            synchronized (tfIndexLock) {
                                // An empty semaphore means the timeout path has not reported yet,
                                // so the callback releases it and reports success.
                                if (!sem.tryAcquire()) {
                                    sem.release();
                                    listener.onSuc();
                                }
                            }
                        }
                    }
                });
                sysApi.native_xmSearchRemoteIndexFile(
                        cameraId, shmTime, indexPath);
                try {
                    // Waits up to 5 seconds. True means the callback has already released the
                    // permit and reported, so nothing more happens here.
                    boolean t = sem.tryAcquire(5, TimeUnit.SECONDS);
                    synchronized (tfIndexLock) {
                        if (!t) {
                            // If the callback got in between the timeout and the lock, tryAcquire
                            // succeeds here and no error is reported. Otherwise the permit is
                            // released, so a late callback finds it and stays silent.
                            if (!sem.tryAcquire()) {
                                sem.release();
                                listener.onErr(xmGetErrInfo());
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interruption during the wait reports the current native error info.
                    listener.onErr(xmGetErrInfo());
                }
            }
        });
        return true;
    }

    /**
     * Guards xmParseAllNetTfIndexFile only. The parallel variant does not use it.
     */
    private NetTask.TaskFuture parseTask = null;

    /**
     * Parses the index file on a NetTask thread. A null list from the native parser is reported as
     * the native error info. A second call while a parse runs fails with 500001.
     */
    @Override
    public boolean xmParseAllNetTfIndexFile(final XmAllNetTfIndexFile file,
                                            final OnXmListener<List<XmAlarmFile>> listener) {
        if (parseTask != null && !parseTask.isDone()) {
            listener.onErr(new XmErrInfo(101L, 500001L, "task already running"));
            return false;
        }

        parseTask = NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.tagThread("xmParseAllNetTfIndexFile thread");
                List<XmAlarmFile> lf = sysApi.native_xmParseAllNetTfIndexFile(file);

                if (lf != null) {
                    listener.onSuc(lf);
                } else {
                    listener.onErr(xmGetErrInfo());
                }
                parseTask = null;
            }
        });
        return true;
    }

    /**
     * Same parse as xmParseAllNetTfIndexFile but without the running-task check, so any number of
     * parses can run at once.
     */
    @Override
    public boolean xmParseAllNetTfIndexFileParall(final XmAllNetTfIndexFile file,
                                                  final OnXmListener<List<XmAlarmFile>> listener) {
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.tagThread("xmParseAllNetTfIndexFile thread");
                List<XmAlarmFile> lf = sysApi.native_xmParseAllNetTfIndexFile(file);

                if (lf != null) {
                    listener.onSuc(lf);
                } else {
                    listener.onErr(xmGetErrInfo());
                }

            }
        });
        return true;
    }

    /**
     * Parses an index file with an extra index path. It has no running-task guard, and null from
     * the native parser is reported as an error.
     */
    @Override
    public boolean xmParseTFIndexFile(final XmAllNetTfIndexFile file, final String indexPath,
                                      final OnXmListener<List<XmAlarmFile>> listener) {
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                DebugLog.tagThread("xmParseTFIndexFile thread");
                List<XmAlarmFile> lf = sysApi.native_xmParseTFIndexFile(file, indexPath);

                if (lf != null) {
                    listener.onSuc(lf);
                } else {
                    listener.onErr(xmGetErrInfo());
                }
            }
        });
        return true;
    }

    // ===============================
    // device manage
    // ===============================

    private NetTask.TaskFuture refreshTask = null;
    /**
     * Guards xmRefreshDeviceListBrief with 500001 while a brief refresh runs.
     */
    private NetTask.TaskFuture refreshBriefTask = null;
    /**
     * Set by xmGetDeviceByType and cleared by its task. No call checks it before starting a new
     * task.
     */
    private NetTask.TaskFuture deviceByTypeTask = null;
    /**
     * Guards the network path of xmGetDeviceList. A cache hit never touches it.
     */
    private NetTask.TaskFuture getDevicesTask = null;
    /**
     * One shared instance, registered for add, rename and delete events once an init succeeds.
     */
    private DeviceChangeListener deviceChangeListener = new DeviceChangeListener();
    /**
     * Merges LAN search results into lanDevices, matched by uuid. A new uuid is appended. For a
     * known uuid, its type, port, gateway, ip, camera id and owner type are updated in place, and
     * the rest of the entry is kept. lanDevices itself is the lock, shared with findLanDevice.
     */
    private IXmOnLanSearchDevListener lanSearchListener = new IXmOnLanSearchDevListener() {
        @Override
        public void onSearchedLanDev(XmDevice device) {
            XmDevice localDevice = null;
            synchronized (lanDevices) {
                for (XmDevice p : lanDevices) {
                    if (p.getmUuid().equals(device.getmUuid())) {
                        localDevice = p;
                        break;
                    }
                }
                if (localDevice == null) {
                    LogUtil.info("onSearchedLanDev",
                            "lan add XmDevice ip:" + device.getmIpcIp() + " uuid " + device.getmUuid() + " cameraid:" + device.getmCameraId());
                    lanDevices.add(device);
                } else {
                    localDevice.setmDevType(device.getmDevType());
                    localDevice.setmIpcTcpPort(device.getmIpcTcpPort());
                    localDevice.setmIpcGateWay(device.getmIpcGateWay());
                    localDevice.setmIpcIp(device.getmIpcIp());
                    localDevice.setmCameraId(device.getmCameraId());
                    localDevice.setmOwnerType(device.getmOwnerType());
                }
            }

        }
    };
    /**
     * The last device list fetched from the network, replaced as a whole by a refresh or a get. It
     * is null before the first fetch and after logout. Device events change its entries in place.
     * Callers only ever get copies of it.
     */
    private List<XmDevice> deviceCache;
    /**
     * Devices found by LAN search. Entries are only added or updated, never removed, and logout
     * does not clear them. They serve as a fallback for camera ids missing from deviceCache.
     */
    private List<XmDevice> lanDevices = new ArrayList<>();
    /**
     * Makes a deep copy through a Java serialization round trip: the list is written to bytes and
     * read back, so every XmDevice in it must be Serializable. Changes made by a caller to the
     * copy never reach deviceCache. Any failure is printed and null is returned, so onSuc can
     * receive null.
     */
    private List<XmDevice> copyDeviceList(List<XmDevice> devices) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(devices);
            ByteArrayInputStream bi = new ByteArrayInputStream(
                    bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            return (List<XmDevice>) oi.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always goes to the network, unlike xmGetDeviceList, and replaces deviceCache on success. If
     * the management server is not connected, a sign-in is started but not waited for, and the
     * refresh is submitted right after it.
     */
    @Override
    public boolean xmRefreshDeviceList(final OnXmListener<List<XmDevice>> listener) {

        if (refreshTask != null && !refreshTask.isDone()) {
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        }

        if (!isXmMgrConnected()) {
            signInMgr(new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    mgrConnected = true;
                    // After a management sign-in, IoT is signed in again only when it was signed
                    // in before.
                    if (iotHolder != null && iotHolder.iotLoggedIn) {
                        xmIotMgrSignIn(new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                iotHolder.iotLoggedIn = true;
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                if (xmErrInfo.errCode == 1206L) {
                                }
                            }
                        });
                    }
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                }
            });
        }

        refreshTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmRefreshDeviceList thread");

                        List<XmDevice> devs = sysApi
                                .native_xmGetDeviceListFromNet();// 获取设备列表

                        List<XmDevice> devs_iot = null;
                        if (iotEnabled) {// 含有iot设备能力，则获取iot设备列表
                            devs_iot = sysApi.native_xmIotGetCameraList();
                        }

                        // Merging turns a null regular list into a list of IoT devices only, if
                        // there are any. The error path is taken only when both lists are null.
                        devs = mergeDeviceLists(devs, devs_iot);

                        if (devs == null) {
                            logger.log("@xmRefreshDeviceList native_xmGetDeviceListFromNet devs == null errcode:" + xmGetErrInfo().errCode);
                            logger.log("===AAAAA=== xmRefreshDeviceList ONERR!");
                            listener.onErr(xmGetErrInfo());

                        } else {
                            logger.log("@xmRefreshDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
                            // The cache keeps the fetched objects and the listener gets a
                            // serialized copy, so changes made by the caller do not reach the
                            // cache.
                            deviceCache = devs;
                            listener.onSuc(copyDeviceList(devs));

                        }

                        refreshTask = null;
                    }
                });

        return true;
    }

    /**
     * 合并设备列表
     */
    private List<XmDevice> mergeDeviceLists(List<XmDevice> devs,
                                            List<XmDevice> devs_iot) {
        // Returns regular devices first and then IoT devices. The result is null only when both
        // inputs are null. Entries are changed in place: regular ones get a type id from the
        // camera type table and their params, and IoT ones are flagged and given a type from their
        // params.
        List<XmDevice> oResult = null;
        if (devs != null) {
            Logs.debug("AAAAAEEEEE mergeDevice devs.size():"
                    + devs.size());
            oResult = new ArrayList<>();
            int devType = 0;
            for (int k = 0; k < devs.size(); k++) {
                int temp = NetConfigManager.getDevTypeId(netConfig.getCameraTypes(), devs.get(k)
                        .getmDevPara());
                devType = temp;
                devs.get(k).setmDevType(devType);
            }
            oResult.addAll(devs);
        }
        if (devs_iot != null) {
            Logs.debug("AAAAAEEEEE mergeDevice devs_iot.size():"
                    + devs_iot.size());
            if (oResult == null) {
                oResult = new ArrayList<>();
            }
            for (int i = 0; i < devs_iot.size(); i++) {
                LogUtil.debug("AAAAAEEEEE", "mac:" + devs_iot.get(i).getmName() + ", mDevPara:" + devs_iot.get(i)
                        .getmDevPara());
                devs_iot.get(i).setIsIotDevice(true);

                // set iot device type
                String mDevPara = (devs_iot.get(i).getmDevPara()).toUpperCase();
                if (StringUtil.isNotEmpty(mDevPara)) {
                    try {
                        // The params were upper-cased first, so "pt" matches as well. With params
                        // XPT00B3, the character 4 places after "PT" is B, which gives IoT type 2
                        // (A gives 1, C gives 3, any other letter leaves the type unchanged). The
                        // next character, 3, is the channel count.
                        if (mDevPara.contains("PT")) {
                            String iotTypeString = mDevPara.substring(mDevPara
                                    .indexOf("PT") + 4, mDevPara.indexOf("PT") + 5);
                            String channelCountString = mDevPara.substring(
                                    mDevPara.indexOf("PT") + 5, mDevPara.indexOf("PT") + 6);
                            if (iotTypeString.equals("A")) {
                                devs_iot.get(i).setmIotType(1);
                            }
                            if (iotTypeString.equals("B")) {
                                devs_iot.get(i).setmIotType(2);
                            }
                            if (iotTypeString.equals("C")) {
                                devs_iot.get(i).setmIotType(3);
                            }

                            // A channel count from 0 to 5 is kept, and 6 to 9 become 4. A
                            // non-digit, or params too short for the substring, throws. That
                            // exception is caught, and only what was set before the throw remains.
                            int channelCount = Integer.valueOf(channelCountString);
                            devs_iot.get(i).setmIotChannelCount(channelCount <= 5 ? channelCount : 4);
                            LogUtil.debug("AAAAAEEEEE", "===iotType=== " + iotTypeString + ", channelCount:" + channelCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            oResult.addAll(devs_iot);
            for (XmDevice device : oResult) {
                LogUtil.debug("AAAAAEEEEE", "device.isIotDevice:" + device.isIotDevice());
            }
        }
        return oResult;
    }

    /**
     * Merges the regular and the IoT brief lists for the given server code. It fails only when
     * both come back null. Brief results are not cached, and deviceCache is not touched.
     */
    @Override
    public boolean xmRefreshDeviceListBrief(String serverCode,
                                            final OnXmListener<List<XmDeviceBriefInfo>> listener) {

        if (refreshBriefTask != null && !refreshBriefTask.isDone()) {
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        }
        if (!isXmMgrConnected()) {
            signInMgr(new OnXmSimpleListener() {
                @Override
                public void onSuc() {
                    mgrConnected = true;
                    if (iotHolder != null && iotHolder.iotLoggedIn) {
                        xmIotMgrSignIn(new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                iotHolder.iotLoggedIn = true;
                            }

                            @Override
                            public void onErr(XmErrInfo xmErrInfo) {
                                if (xmErrInfo.errCode == 1206L) {
                                }
                            }
                        });
                    }
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }
            });
        }
        // Copied into a final local so that the task can use the argument.
        final String mServerCode = serverCode;

        refreshBriefTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmRefreshDeviceListBrief thread");
                        Logs.debug("XmSystem xmRefreshDeviceListBrief ");
                        // get net device
                        List<XmDeviceBriefInfo> devs = sysApi
                                .native_xmGetDeviceListFromNetBrief(mServerCode);

                        List<XmDeviceBriefInfo> devs_iot = null;
                        // get iot device
                        if (iotEnabled) {
                            devs_iot = sysApi
                                    .native_xmIotGetBriefCameraList(mServerCode);
                        }

                        List<XmDeviceBriefInfo> temp = null;
                        if (devs != null) {// merge device
                            temp = new ArrayList<>();
                            temp.addAll(devs);
                        }
                        if (devs_iot != null) {
                            if (temp == null) {
                                temp = new ArrayList<>();
                            }
                            temp.addAll(devs_iot);
                        }
                        devs = temp;

                        if (devs != null) {
                            listener.onSuc(devs);
                        } else {
                            listener.onErr(xmGetErrInfo());
                        }
                        refreshBriefTask = null;
                    }
                });

        return true;
    }

    /**
     * Fetches the info of one device and builds an XmDevice from it. There is no running-task
     * check, so each call starts its own task. The result is not added to deviceCache.
     */
    @Override
    public boolean xmGetDeviceByType(final int type, final int cameraId,
                                     final OnXmListener<XmDevice> listener) {
        deviceByTypeTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {

                        NordaRenInfo cameraInfo = sysApi.native_xmGetCameraInfo(type, cameraId);
                        if (cameraInfo != null) {


                            XmDevice xmDevice = new XmDevice();
                            xmDevice.setmCameraId(cameraInfo.getDevice_id());
                            xmDevice.setmUuid(cameraInfo.getDevice_sn());
                            xmDevice.setmDevPara(cameraInfo.getDevice_params());
                            xmDevice.setmName(cameraInfo.getDevice_name());
                            xmDevice.setmMgrIp(cameraInfo.getManage_server_ip());
                            xmDevice.setmServerCode(cameraInfo.getLogin_server_code());
                            // The info's device type becomes the owner type. mDevType is looked up
                            // separately from the device params through the camera type table.
                            xmDevice.setmOwnerType(cameraInfo.getDevice_type());
                            int devType = 0;
                            devType = NetConfigManager.getDevTypeId(netConfig.getCameraTypes(), cameraInfo.getDevice_params());
                            xmDevice.setmDevType(devType);
                            listener.onSuc(xmDevice);
                            LogUtil.debug("XmSystemTAG", "xmGetDeviceByType :" + cameraInfo.toString());
                        } else {
                            listener.onErr(xmGetErrInfo());
                        }
                        deviceByTypeTask = null;
                    }
                });
        return true;
    }

    /**
     * A cache hit answers at once on the caller's thread with a copy, and never refreshes. Only
     * without a cache does it fetch from the network, refusing a second fetch with 500001. A null
     * listener skips the cache path.
     */
    @Override
    public boolean xmGetDeviceList(final OnXmListener<List<XmDevice>> listener) {
        if (deviceCache != null && listener != null) {
            logger.log("xmGetDeviceList:get cache");
            listener.onSuc(copyDeviceList(deviceCache));
            return true;
        }

        if (getDevicesTask != null && !getDevicesTask.isDone()) {
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        }

        getDevicesTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmGetDeviceList thread");
                        List<XmDevice> devs = sysApi.native_xmGetDeviceListFromNet();

                        List<XmDevice> devs_iot = null;
                        if (iotEnabled) {// 含有iot设备能力，则获取iot设备列表
                            devs_iot = sysApi.native_xmIotGetCameraList();
                        }

                        devs = mergeDeviceLists(devs, devs_iot);

                        if (devs == null) {
                            logger.log("@xmGetDeviceList native_xmGetDeviceListFromNet devs == null errcode:" + xmGetErrInfo().errCode);
                            listener.onErr(xmGetErrInfo());
                        } else {
                            logger.log("@xmGetDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
                            deviceCache = devs;
                            listener.onSuc(copyDeviceList(devs));
                        }
                        getDevicesTask = null;
                    }
                });

        return true;
    }

    /**
     * Same as xmGetDeviceList without the running-task guard, so several fetches can run and each
     * one replaces deviceCache when it ends.
     */
    @Override
    public boolean xmGetDeviceListParall(final OnXmListener<List<XmDevice>> listener) {
        if (deviceCache != null && listener != null) {
            logger.log("xmGetDeviceListParall:get cache");
            listener.onSuc(copyDeviceList(deviceCache));
            return true;
        }
        NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmGetDeviceList thread");
                        List<XmDevice> devs = sysApi.native_xmGetDeviceListFromNet();

                        List<XmDevice> devs_iot = null;
                        if (iotEnabled) {// 含有iot设备能力，则获取iot设备列表
                            devs_iot = sysApi.native_xmIotGetCameraList();
                        }

                        devs = mergeDeviceLists(devs, devs_iot);

                        if (devs == null) {
                            logger.log("@xmGetDeviceListParall native_xmGetDeviceListFromNet devs == null errcode:" + xmGetErrInfo().errCode);
                            listener.onErr(xmGetErrInfo());
                        } else {
                            logger.log("@xmGetDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
                            deviceCache = devs;
                            listener.onSuc(copyDeviceList(devs));
                        }
                    }
                });
        return true;
    }

    /**
     * Returns a deep clone, so callers cannot change the cached entry. Internal code uses
     * findCachedDevice to get the live object. Unknown ids give null.
     */
    @Override
    public XmDevice xmFindDevice(int cameraId) {
        XmDevice device = findCachedDevice(cameraId);
        if (device == null) {
            return null;
        }
        return device.deepClone();
    }

    /**
     * A linear search by camera id under the lanDevices lock. The first match wins.
     */
    private XmDevice findLanDevice(int cameraId) {
        synchronized (lanDevices) {
            for (XmDevice p : lanDevices) {
                if (p.getmCameraId() == cameraId) {
                    return p;
                }
            }
        }

        return null;
    }

    // 根据cameraid查找设备
    private XmDevice findCachedDevice(int cameraId) {
        // deviceCache is read once into a local, so a logout that sets the field to null during
        // the search does not affect the loop. The list itself is the lock, which onDevAdd also
        // takes. An id not found in the cache is then looked for among the LAN devices.
        List<XmDevice> devices = deviceCache;
        if (devices == null) {
            return findLanDevice(cameraId);
        }
        synchronized (devices) {
            for (XmDevice p : devices) {
                if (p.getmCameraId() == cameraId) {
                    return p;
                }
            }
        }
        return findLanDevice(cameraId);
    }

    /**
     * True for a local account, and for a device with no server code or with the current one.
     * False for an unknown device or one on another server. Example: current server A, device on B
     * gives false, which is the case xmConnectToDevServer switches for.
     */
    @Override
    public boolean xmCheckDevIsCommonServer(int cameraId) {
        XmAccount account = xmGetCurAccount();
        if (account != null && account.isLocal()) {
            return true;//本地用户添加的设备
        }
        XmDevice device = findCachedDevice(cameraId);
        if (device == null) {
            return false;
        }
        if (device.getmCameraId() == cameraId) {
            if (TextUtils.isEmpty(device.getmServerCode())) {
                return true;
            } else {
                return device.getmServerCode().equals(serverCode);
            }
        } else {
            return false;
        }
    }


    /**
     * Serializes submitting and chaining of online-state queries.
     */
    public static final Object onlineLock = new Object();
    /**
     * The most recent online-state future. New queries are chained onto it while it runs.
     */
    private NetTask.TaskFuture onlineStateTask = null;

    /**
     * One online-state query for one camera. It reports native success through onSuc and failure
     * through onErr with the native error info, and skips a null listener. The listener is dropped
     * after its single report.
     */
    private class OnlineStateTask implements Runnable {

        OnlineStateTask(OnXmSimpleListener listener, int cameraid) {
            this.listener = listener;
            this.cameraId = cameraid;
        }

        int cameraId;
        OnXmSimpleListener listener;

        @Override
        public void run() {
            DebugLog.tagThread("xmGetOnlineState thread");
            boolean bres = sysApi.native_xmGetOnlineState(cameraId);
            if (!bres) {
                if (listener != null) {
                    listener.onErr(xmGetErrInfo());
                }
            } else {
                if (listener != null) {
                    listener.onSuc();
                }
            }
            listener = null;
        }
    }

    /**
     * Queries are never refused. While one runs, the new one is chained onto it through
     * TaskFuture.chain, and the returned future becomes the one to chain onto next. If chain
     * returns null, the query is submitted on its own.
     */
    @Override
    public boolean xmGetOnlineState(final int cameraId,
                                    final OnXmSimpleListener listener) {
        synchronized (onlineLock) {
            // if task running when submitting, chain it

            OnlineStateTask task = new OnlineStateTask(listener, cameraId);

            if (onlineStateTask != null && !onlineStateTask.isDone()) {
                onlineStateTask = onlineStateTask.chain(task);
                if (onlineStateTask != null) {
                    return true;
                }

            }

            onlineStateTask = NetTask
                    .submit(task);
            return true;
        }
    }

    // ===============================
    // account manage
    // ===============================
    private XmAccount loginAccount;

    /**
     * Gives a clone, so callers cannot change the session's account. Null when logged out.
     */
    @Override
    public XmAccount xmGetCurAccount() {
        XmAccount account = loginAccount;
        if (account == null) {
            return null;
        }
        return (XmAccount) account.clone();
    }

    /**
     * Shared by xmAmazonLogin and xmLoginThird, so either one refuses with 500001 while the other
     * runs.
     */
    private NetTask.TaskFuture loginTask = null;

    /**
     * With the same name already logged in, it succeeds at once on the caller's thread. With
     * another name it throws XmMessageException. It then waits up to 1 second for init
     * (XmStatusException) and requires a finished init (XmErrorException). The task holds
     * relocateSemaphore from before the native login until getDevicesAfterLogin has the device
     * list, so no relocation can happen in between.
     */
    @Override
    public boolean xmAmazonLogin(final String account, final String pass,
                                 final String token, final int tokentype, final OnXmListener<XmAccount> listener)
            throws XmErrorException, XmStatusException, XmMessageException {
        LogUtil.debug("XmSystemTAG", "xmAmazonLogin tokentype:" + tokentype);
        Logs.debug("xmAmazonLogin tokentype:" + tokentype);
        if (loginAccount != null) {
            if (loginAccount.getmUsername().equals(account)) {
                listener.onSuc(loginAccount);
                return true;
            } else {
                throw new XmMessageException(
                        "xmAmazonLogin please logout curAccount!");
            }
        }
        // The running-login check below comes after this wait, so a caller may block for up to 1
        // second before being refused.
        waitForSysInit(1000);
        if (checkSysInited()) {
            if (loginTask != null && !loginTask.isDone()) {
                listener.onErr(new XmErrInfo(103L, 500001L,
                        "task already running"));
                return false;
            }
            loginTask = NetTask
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.tagThread("xmLogin thread");
                            XmErrInfo xmErrInfo;
                            logger.log("@xmLogin begin login exec");
                            try {
                                // Taken on the task thread, so the caller returns at once even
                                // while a relocation holds the permit.
                                relocateSemaphore.acquire();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            logger.log("@xmLogin mRelocateSem.acquired");
                            try {
                                logger.log("@xmLogin begin login");
                                XmSysDataDef.XmLoginInfo loginInfo = new XmSysDataDef.XmLoginInfo();
                                // Account names are encoded before they reach the native layer and
                                // decoded in the returned account, so callers always see the plain
                                // name.
                                loginInfo.username = AccountNameCodec.encode(account);
                                LogUtil.info("ToPlatform","=========username "+loginInfo.username);
                                loginInfo.psw = pass;
                                loginInfo.localeLang = AccountNameCodec.getLocaleLang(appContext);
                                loginInfo.platformType = SdkIdentifierConfig.identifierCode;
                                loginInfo.usertype = 1;
                                loginInfo.mTokenType = tokentype;
                                loginInfo.token = token;
                                logger.log("@xmLogin tokentype:" + loginInfo.mTokenType);
                                loginAccount = sysApi
                                        .native_xmLogin(loginInfo);
                                LogManager.updateLog(LogType.Login,
                                        new LogParam("log",
                                                "#native_xmLogin suc!"),
                                        new LogParam("countrycode", userCountryCode),
                                        new LogParam("servercode", serverCode));
                                if (loginAccount != null) {
                                    loginAccount.setmUsername(AccountNameCodec.decode(loginAccount.getmUsername()));//用户名反编码
                                    // On success the permit stays held. getDevicesAfterLogin
                                    // releases it in both of its outcomes, and the listener hears
                                    // of success only after the device list has arrived.
                                    getDevicesAfterLogin(listener, loginAccount);
                                    logger.log("@xmLogin login suc:" + loginInfo.username);
                                } else {
                                    xmErrInfo = xmGetErrInfo();
                                    if (xmErrInfo.errCode == 15000L) {
                                        LogManager.updateLog(LogType.Login,
                                                new LogParam("errcode", ""
                                                        + xmErrInfo.errCode));
                                    }
                                    // A failed native login gives the permit back itself, because
                                    // getDevicesAfterLogin is never reached.
                                    listener.onErr(xmErrInfo);

                                    relocateSemaphore.release();
                                    logger.logFormat(
                                            "@xmLogin login err username:{} id:{} code:{} describe:{}",
                                            loginInfo.username, xmErrInfo.errId,
                                            xmErrInfo.errCode,
                                            xmErrInfo.discribe);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.log("@xmLogin exception " + e.getMessage());
                                LogManager.updateLog(LogType.Login,
                                        new LogParam("log",
                                                "#native_xmLogin Exception:"
                                                        + e.getMessage()),
                                        new LogParam("errcode", "-1"));
                                // An exception anywhere in the login also gives the permit back
                                // and reports the native error info.
                                relocateSemaphore.release();
                                listener.onErr(xmGetErrInfo());
                            }

                            loginTask = null;
                        }
                    });
        }
        return true;
    }

    /**
     * Works without the network. It builds a local account, reports it and then dispatches event
     * 20017 with the account name. xmLogout dispatches 20018 for such an account instead of a
     * native logout. A logged-in account that is not local makes it throw XmMessageException.
     */
    @Override
    public boolean xmLocalLogin(OnXmListener<XmAccount> listener) throws XmErrorException, XmStatusException, XmMessageException {
        synchronized (this) {
            if (loginAccount != null) {
                if (loginAccount.isLocal()) {
                    listener.onSuc(loginAccount);
                    return true;
                } else {
                    throw new XmMessageException(
                            "xmLocalLogin please logout curAccount!");
                }
            }
        }
        waitForSysInit(1000);
        if (checkSysInited()) {
            // The local account is marked local and not demo. Permission checks and
            // xmCheckDevIsCommonServer use these flags.
            XmAccount account = new XmAccount("_local_", "<local>", 3, 0, 0);
            account.setDemo(false);
            account.setLocal(true);
            this.loginAccount = account;
            listener.onSuc(account);

            // The event goes out after the listener has been told, on the caller's thread.
            XmSysEventDistributor distributor = (XmSysEventDistributor) xmGetSysEventDistributor();
            XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
            info.eventId = 20017;
            info.eventData = account.getmUsername();
            distributor.dispatchEvent(info);
        }

        return true;
    }

    /**
     * A password login through xmAmazonLogin with a fixed token string and token type 1.
     */
    @Override
    public boolean xmLogin(String account, String pass, OnXmListener<XmAccount> listener)
            throws XmErrorException, XmStatusException,
            XmMessageException {
        return xmAmazonLogin(account, pass,
                "nouseamozon",
                1, listener);
    }

    /**
     * The same flow as xmAmazonLogin, including the relocateSemaphore rule, but it calls
     * native_xmLoginThird and sets no token or token type in the login info.
     */
    @Override
    public boolean xmLoginThird(int type, final String account, final String pass, final OnXmListener<XmAccount> listener)
            throws XmErrorException, XmStatusException,
            XmMessageException {
        if (loginAccount != null) {
            if (loginAccount.getmUsername().equals(account)) {
                listener.onSuc(loginAccount);
                return true;
            } else {
                throw new XmMessageException(
                        "xmAmazonLogin please logout curAccount!");
            }
        }
        waitForSysInit(1000);
        if (checkSysInited()) {
            if (loginTask != null && !loginTask.isDone()) {
                listener.onErr(new XmErrInfo(103L, 500001L,
                        "task already running"));
                return false;
            }

            loginTask = NetTask
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.tagThread("xmLogin thread");
                            XmErrInfo xmErrInfo;
                            logger.log("@xmLoginThird begin login exec");
                            try {
                                relocateSemaphore.acquire();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            logger.log("@xmLogin mRelocateSem.acquired");
                            try {
                                logger.log("@xmLogin begin login");
                                XmSysDataDef.XmLoginInfo loginInfo = new XmSysDataDef.XmLoginInfo();
                                loginInfo.username = AccountNameCodec.encode(account);
                                loginInfo.psw = pass;
                                loginInfo.localeLang = AccountNameCodec.getLocaleLang(appContext);
                                loginInfo.platformType = SdkIdentifierConfig.identifierCode;
                                loginInfo.usertype = 1;
                                logger.log("@xmLogin tokentype:" + loginInfo.mTokenType + "---token:" + loginInfo.token);
                                loginAccount = sysApi
                                        .native_xmLoginThird(loginInfo);
                                LogManager.updateLog(LogType.Login,
                                        new LogParam("log",
                                                "#native_xmLogin suc!"),
                                        new LogParam("countrycode", userCountryCode),
                                        new LogParam("servercode", serverCode));
                                if (loginAccount != null) {
                                    loginAccount.setmUsername(AccountNameCodec.decode(loginAccount.getmUsername()));
                                    getDevicesAfterLogin(listener, loginAccount);
                                    logger.log("@xmLogin login suc:" + loginInfo.username);
                                } else {
                                    xmErrInfo = xmGetErrInfo();
                                    if (xmErrInfo.errCode == 15000L) {
                                        LogManager.updateLog(LogType.Login,
                                                new LogParam("errcode", ""
                                                        + xmErrInfo.errCode));
                                    }
                                    listener.onErr(xmErrInfo);

                                    relocateSemaphore.release();
                                    logger.logFormat(
                                            "@xmLogin login err username:{} id:{} code:{} describe:{}",
                                            loginInfo.username, xmErrInfo.errId,
                                            xmErrInfo.errCode,
                                            xmErrInfo.discribe);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.log("@xmLogin exception " + e.getMessage());
                                LogManager.updateLog(LogType.Login,
                                        new LogParam("log",
                                                "#native_xmLogin Exception:"
                                                        + e.getMessage()),
                                        new LogParam("errcode", "-1"));
                                relocateSemaphore.release();
                                listener.onErr(xmGetErrInfo());
                            }

                            loginTask = null;
                        }
                    });
        }
        return true;
    }

    /**
     * Finishes a login by fetching devices through xmGetDeviceList, which answers from the cache
     * when there is one. Only on success is mgrMonitor started and the account reported. Both
     * outcomes give back the relocateSemaphore permit taken by the login task.
     */
    private void getDevicesAfterLogin(final OnXmListener<XmAccount> listener, final XmAccount account) {
        logger.log("@xmLogin begin getdevice");
        xmGetDeviceList(new OnXmListener() {
            @Override
            public void onSuc(Object o) {
                handleDevices((List<XmDevice>) o);
            }

            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                // A failed device fetch undoes the login: the native session is logged out and
                // loginAccount cleared. A login only counts when its device list has also been
                // fetched.
                if (loginAccount != null) {
                    sysApi.native_xmLogout();
                    loginAccount = null;
                }

                XmErrInfo err = xmGetErrInfo();
                LogManager.updateLog(LogType.Login,
                        new LogParam(
                                "log",
                                "#xmGetDeviceList err errcode:"
                                        + err.errCode),
                        new LogParam("errcode", ""
                                + err.errCode));
                try {
                    listener.onErr(err);
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }

                // Given back after the listener call, which is wrapped in try so that an exception
                // from the listener cannot skip this release.
                relocateSemaphore.release();
                logger.logFormat(
                        "@xmLogin login error getDevice id:{} code:{} describe:{}",
                        err.errId, err.errCode,
                        err.discribe);
            }

            public void handleDevices(List<XmDevice> devs) {
                logger.log("@xmLogin login getDeviceAfterLoginSucceed suc");
                for (XmDevice device : devs) {
                    logger.log("获取到的设备 cameraId" + device.getmCameraId() + " mac "
                            + device.getmUuid() + " name " + device.getmName());
                }

                LogManager.updateLog(LogType.Login,
                        new LogParam("log",
                                "#xmGetDeviceList suc"));
                // The management monitor runs only for sessions that have a device list.
                if (mgrMonitor != null) {
                    mgrMonitor.start();
                }
                try {
                    listener.onSuc(account);
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }

                // Given back after success is reported, whether the listener threw or not.
                relocateSemaphore.release();
            }
        });
    }

    private NetTask.TaskFuture demoLoginTask;

    /**
     * Unlike the other logins, it takes relocateSemaphore on the caller's thread before
     * submitting, and it does not check for an existing account. The demo account then finishes
     * through getDevicesAfterLogin like any other login.
     */
    @Override
    public boolean xmLoginDemo(final OnXmListener<XmAccount> listener)
            throws XmErrorException, XmStatusException {

        waitForSysInit(1000);
        if (checkSysInited()) {
            if (demoLoginTask != null && !demoLoginTask.isDone()) {
                listener.onErr(new XmErrInfo(146L, 500001L,
                        "task already running"));
                return false;
            }

            try {
                relocateSemaphore.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            demoLoginTask = NetTask
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.tagThread("xmLoginDemo thread");
                            XmErrInfo xmErrInfo;
                            try {
                                logger.log("@xmLoginDemo begin login");
                                loginAccount = sysApi
                                        .native_xmLoginDemoAccount(1);
                                // On success the permit passes to getDevicesAfterLogin, which
                                // gives it back.
                                if (loginAccount != null) {
                                    getDevicesAfterLogin(listener, loginAccount);
                                } else {
                                    xmErrInfo = xmGetErrInfo();
                                    listener.onErr(xmErrInfo);
                                    relocateSemaphore.release();
                                    logger.logFormat(
                                            "@xmLoginDemo xmLoginDemo err id:{} code:{} describe:{}",
                                            xmErrInfo.errId, xmErrInfo.errCode,
                                            xmErrInfo.discribe);
                                }
                            } catch (Exception e) {
                                logger.log("@xmLoginDemo exception");
                                relocateSemaphore.release();
                            }

                            demoLoginTask = null;
                        }
                    });
        }
        return true;
    }

    /**
     * True after a successful management sign-in or xmSetMgrConnect. False after logout, a
     * disconnect event or disconnectMgr. Each change is pushed to mgrConnectListeners under
     * mgrConnectLock.
     */
    private boolean mgrConnected = false;

    /**
     * Started after a login has fetched its devices, and stopped at logout.
     */
    private XmMgrMonitor mgrMonitor;
    /**
     * Started after an IoT sign-in succeeds, and stopped at IoT logout.
     */
    private XmIotMgrMonitor iotMonitor;

    /**
     * Tears the session down in order. It stops the monitor and ends the session (event 20018 for
     * a local account, a native logout otherwise). It drops the per-camera managers, the stored
     * passwords of all four play controllers and the cached error messages. Finally it clears the
     * cache, the account and the connected flag and tells listeners false. It always returns true.
     */
    @Override
    public boolean xmLogout() {

        logger.log("@xmLogout  begin");

        // destroy mgr monitor
        if (mgrMonitor != null) {
            mgrMonitor.stop();
        }

        // A local account has no native session, so only the logout event is dispatched.
        if (loginAccount != null && loginAccount.isLocal()) {

            logger.log("@xmLogout mLoginedAccount.isLocal==");
            XmSysEventDistributor distributor = (XmSysEventDistributor) xmGetSysEventDistributor();
            XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
            info.eventId = 20018;
            info.eventData = loginAccount.getmUsername();
            distributor.dispatchEvent(info);
        } else {
            sysApi.native_xmLogout();
        }

        // The managers are rebuilt on demand, so the next account gets fresh objects with no state
        // carried over.
        talkManagers.clear();
        infoManagers.clear();
        xmGetFilePlayController().clearSecurityPsw();
        xmGetPlaybackController().clearSecurityPsw();
        xmGetRealplayController().clearSecurityPsw();
        xmGetPTZPlayController().clearSecurityPsw();

        ErrorMessageTable.clearMessages();

        // A later xmGetDeviceList goes back to the network, and findCachedDevice falls back to LAN
        // devices.
        deviceCache = null;
        loginAccount = null;
        mgrConnected = false;
        logger.log("XmSystem xmLogout OnXmMgrConnectStateChangeListener");
        // Listeners are called while the lock is held, so a listener runs before any other change
        // of state is announced.
        synchronized (mgrConnectLock) {
            for (OnXmMgrConnectStateChangeListener listener : mgrConnectListeners) {
                listener.onChange(mgrConnected);
            }
        }
        logger.log("@xmLogout logout over");

        return true;
    }
    // ===============================
    // login manage
    // ===============================

    private class MgrDisconnectListener implements XmSysEvent.MgrDisconnectListener {

        /**
         * Called for a disconnect event. It only clears the flag and tells the listeners; it does
         * not try to sign in again.
         */
        @Override
        public void onMgrDisConnect() {
            logger.log("XmSystem XmOnMgrDisConnectListener");
            mgrConnected = false;
            synchronized (mgrConnectLock) {
                for (OnXmMgrConnectStateChangeListener listener : mgrConnectListeners) {
                    listener.onChange(mgrConnected);
                }
            }
        }

    }

    /**
     * Connect-state listeners, changed and iterated only under mgrConnectLock.
     */
    private List<OnXmMgrConnectStateChangeListener> mgrConnectListeners = new ArrayList<>();

    /**
     * Guards mgrConnectListeners for registering, removing and every notify loop.
     */
    public final Object mgrConnectLock = new Object();

    /**
     * The new listener hears the current state at once, outside the lock, so it does not have to
     * wait for the next change. Null is ignored.
     */
    @Override
    public void registerOnMgrConnectChangeListener(
            OnXmMgrConnectStateChangeListener listener) {
        if (listener == null)
            return;
        synchronized (mgrConnectLock) {
            mgrConnectListeners.add(listener);
        }
        listener.onChange(mgrConnected);
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    @Override
    public void unregisterOnMgrConnectChangeListener(
            OnXmMgrConnectStateChangeListener listener) {
        try {
            synchronized (mgrConnectLock) {
                mgrConnectListeners.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set by xmSetMgrConnect. No call checks it before enqueuing another connection.
     */
    private NetTask.TaskFuture setMgrConnectTask = null;

    /**
     * Connects with the given connection details on a NetTask queue. On success it sets the flag,
     * tells listeners and then calls onSuc. Failure reports errCode 1 with a fixed message. The
     * callback is called without a null check.
     */
    @Override
    public boolean xmSetMgrConnect(final XmMgrBaseConnect connection,
                                   final OnXmSimpleListener callback) {
        setMgrConnectTask = NetTask
                .enqueue(new Runnable() {
                    @Override
                    public void run() {
                        logger.log("@xmSetMgrConnect  begin");
                        LogUtil.info("XmMgrBaseConnect", "conn ip:" + connection.getIp() + " port:" + connection.getPort() + " type:" + connection.getType());
                        boolean bres = sysApi
                                .native_SetMgrConnect(connection);
                        logger.log("XmSystem xmSetMgrConnect;conn ip:" + connection.getIp() + " port:" + connection.getPort() + " type:" + connection.getType());

                        // The flag and the listeners change only on success, so a failed attempt
                        // keeps the earlier state.
                        if (bres) {
                            mgrConnected = true;
                            synchronized (mgrConnectLock) {
                                for (OnXmMgrConnectStateChangeListener l : mgrConnectListeners) {
                                    l.onChange(mgrConnected);
                                }
                            }
                            callback.onSuc();
                        } else {
                            callback.onErr(new XmErrInfo(
                                    0L, 1L,
                                    "native_SetMgrConnect ERROR!"));
                        }
                    }
                });

        return true;
    }

    @Override
    public boolean isXmMgrConnected() {
        return mgrConnected;
    }

    /**
     * Guards signInMgr; it is set back to null at the end of the task's callback path.
     */
    private NetTask.TaskFuture mgrSignInTask = null;

    /**
     * Connects with a default XmMgrBaseConnect. Returns true without calling the listener when
     * already connected, and fails with 500001 while a sign-in runs. Native error 1203 sends a
     * broadcast instead of calling onErr.
     */
    boolean signInMgr(final OnXmSimpleListener listener) {
        if (mgrConnected) {
            return true;
        }
        if (mgrSignInTask != null && !mgrSignInTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(105L, 500001L, "task already running"));
            }

            return false;
        }

        mgrSignInTask = NetTask
                .enqueue(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmMgrSignin thread");

                        boolean bres = sysApi.native_SetMgrConnect(new XmMgrBaseConnect());
                        logger.log("@xmMgrSignin==bres:" + bres);

                        // A null listener ends the task right after the native call, and the
                        // connected flag is not updated.
                        if (listener == null) {
                            return;
                        }

                        logger.log("XmSystem xmMgrSigninOld:" + bres);
                        if (bres) {
                            mgrConnected = true;
                            synchronized (mgrConnectLock) {
                                for (OnXmMgrConnectStateChangeListener l : mgrConnectListeners) {
                                    l.onChange(mgrConnected);
                                }
                            }
                            listener.onSuc();
                        } else {
                            XmErrInfo errInfo = xmGetErrInfo();
                            // Only error 1203 turns into the broadcast. Every other failure goes
                            // to onErr with the native error info.
                            if (errInfo.errCode == 1203L) {
                                appContext
                                        .sendBroadcast(new Intent(
                                                "com.pelrelio.mgr.connect.outtime"));
                            } else {
                                listener.onErr(xmGetErrInfo());
                            }
                        }
                        mgrSignInTask = null;
                    }
                });
        return true;
    }

    /**
     * Disconnects natively. The flag and the listeners change only when the native call reports
     * success.
     */
    boolean disconnectMgr() {

        boolean bres = sysApi.native_xmDisconnectMgr();
        logger.log("@xmMgrDisconnect==bres:" + bres);

        if (bres) {
            mgrConnected = false;
            synchronized (mgrConnectLock) {
                for (OnXmMgrConnectStateChangeListener l : mgrConnectListeners) {
                    l.onChange(false);
                }
            }
        }

        return bres;
    }

    /**
     * Reports success at once without connecting. Management sign-in is done through signInMgr and
     * xmSetMgrConnect instead.
     */
    @Override
    @Deprecated
    public boolean xmMgrSignin(OnXmSimpleListener listener) {
        listener.onSuc();
        return true;
    }

    /**
     * Guards xmShareDevice. It is cleared by the share task when it ends.
     */
    private NetTask.TaskFuture shareTask = null;

    /**
     * Does nothing and returns true. Relocation and xmConnectToDevServer still call it as a step.
     */
    @Override
    @Deprecated
    public boolean xmMgrDisconnect() {
        return true;
    }

    /**
     * Needs Ctrl_Share permission (40002 otherwise), and fails with 500001 while a share runs. The
     * native call gets the current account's encoded name and password and the target's encoded
     * name, and returns the share id, or null on failure.
     */
    @Override
    public boolean xmShareDevice(final int cameraId, final String uuid,
                                 final String toAccountName, final OnXmListener<Integer> listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_Share, cameraId)) {
            listener.onErr(new XmErrInfo(141L, 40002L,
                    ""));
            return false;
        }

        if (shareTask != null && !shareTask.isDone()) {
            listener.onErr(new XmErrInfo(141L, 500001L,
                    "task already running"));
            return false;
        }
        LogUtil.debug("AAAAAAAAAA","xmShareDevice   cameraId:"+cameraId+",uuid:"+uuid);
        shareTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmShareDevice thread");

                        LogUtil.debug("AAAAAAAAAA","=====xmShareDevice=====1");
                        logger.log("@xmShareDevice uuid:" + uuid + " to:"
                                + AccountNameCodec.encode(toAccountName) + " from: "
                                + AccountNameCodec.encode(xmGetCurAccount().getmUsername()));

                        LogUtil.debug("AAAAAAAAAA","=====xmShareDevice=====2:"+cameraId+","+uuid+","+ AccountNameCodec.encode(xmGetCurAccount().getmUsername() + "," +
                                AccountNameCodec.encode(toAccountName)));
                        // The current account is read again from xmGetCurAccount, so the account
                        // logged in when the task runs is the one used.
                        Integer sharedId = sysApi
                                .native_xmShareDevice(
                                        cameraId,uuid,
                                        AccountNameCodec
                                                .encode(xmGetCurAccount().getmUsername()),xmGetCurAccount().getmPsw(),
                                        AccountNameCodec
                                                .encode(toAccountName));

                        LogUtil.debug("AAAAAAAAAA","=====xmShareDevice=====3");

                        if (sharedId == null) {
                            LogUtil.debug("AAAAAAAAAA","=====xmShareDevice=====OnErr");
                            listener.onErr(xmGetErrInfo());
                        } else {
                            LogUtil.debug("AAAAAAAAAA","=====xmShareDevice=====OnSuc");
                            listener.onSuc(sharedId);
                        }
                        shareTask = null;
                    }
                });
        return true;
    }

    private NetTask.TaskFuture deleteShareTask = null;

    /**
     * Checked against Ctrl_DeleteDevice permission. There is no running-task guard, so each call
     * starts a new task.
     */
    @Override
    public boolean xmDeleteShareDevice(final int cameraId, final int userId,
                                       final OnXmSimpleListener listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
            // 该用户没权限取消分享设备
            listener.onErr(new XmErrInfo(142L, 40002L,
                    ""));
            return false;
        }
        deleteShareTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmDeleteShareDevice thread");

                        boolean bres = sysApi
                                .native_xmDeleteShareDevice(cameraId, userId);
                        if (!bres) {
                            listener.onErr(xmGetErrInfo());
                        } else {
                            logger.log("@xmDeleteShareDevice suc cameraid:"
                                    + cameraId);
                            listener.onSuc();
                        }
                        deleteShareTask = null;
                    }
                });
        return true;
    }

    private NetTask.TaskFuture sharedUsersTask = null;

    /**
     * Needs Ctrl_Share permission and fails with 500001 while a lookup runs. A null listener ends
     * the task before the native call.
     */
    @Override
    public boolean xmGetDeviceSharedUsers(final int cameraId, final OnXmListener<List<XmSharedUserInfo>> listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_Share, cameraId)) {
            // 该用户没权限查看分享列表
            listener.onErr(new XmErrInfo(152L, 40002L,
                    ""));
            return false;
        }

        if (sharedUsersTask != null && !sharedUsersTask.isDone()) {
            listener.onErr(new XmErrInfo(152L, 500001L,
                    "task already running"));
            return false;
        }

        sharedUsersTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmGetDeviceSharedUsers thread");
                        if (listener == null) {
                            return;
                        }
                        List<XmSharedUserInfo> users = sysApi
                                .native_xmGetDeviceSharedInfo(cameraId);
                        if (users == null) {
                            listener.onErr(xmGetErrInfo());
                        } else {
                            // Names are decoded in place, so the listener gets plain account
                            // names.
                            for (XmSharedUserInfo userInfo : users) {
                                LogUtil.debug("AAAAA", userInfo.getUsername() + "," + userInfo.getUserid());
                                userInfo.setUsername(AccountNameCodec.decode(userInfo.getUsername()));
                            }
                            listener.onSuc(users);
                        }
                        sharedUsersTask = null;
                    }
                });
        return true;
    }

    /**
     * Set and cleared by xmDeleteDevice. No call checks it before starting another delete.
     */
    private NetTask.TaskFuture deleteDeviceTask = null;
    private NetTask.TaskFuture spareTask = null;

    /**
     * Needs Ctrl_DeleteDevice permission. There is no running-task guard.
     */
    @Override
    public boolean xmDeleteDevice(final int cameraId, final String mac,
                                  final OnXmSimpleListener listener) {
        if (!this.xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, cameraId)) {
            // 该用户没权限删除设备
            listener.onErr(new XmErrInfo(143L, 40002L,
                    ""));
            return false;
        }
        deleteDeviceTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmDeleteDevice thread");
                        LogUtil.debug("AAAAAEEEEE", "xmDeleteDevice thread   mCameraid:" + cameraId + ",uuid:" + mac);

                        boolean bres = sysApi.native_xmDeleteDevice(
                                cameraId, mac);
                        LogUtil.debug("AAAAAEEEEE", "xmDeleteDevice thread  done ");

                        if (!bres) {
                            listener.onErr(xmGetErrInfo());
                        } else {
                            listener.onSuc();

                            // After a successful delete, the camera's cached managers are dropped,
                            // so a later request builds fresh ones.
                            infoManagers.remove(cameraId);
                            talkManagers.remove(cameraId);
                        }
                        deleteDeviceTask = null;
                    }
                });

        return true;
    }


    @Override
    public String xmGetUserLoginCountry() {
        return userCountryCode;
    }

    @Override
    public String xmGetServerCode() {
        return serverCode;
    }


    // ===============================
    // other api.
    // ===============================

    private AccountManager accountManager;

    /**
     * Created the first time it is asked for and reused after that.
     */
    @Override
    public IXmAccountManager xmGetAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager();
        }
        return accountManager;
    }

    /**
     * Per-camera talk managers. Each is created on the first request and reused after that. The
     * map is cleared at logout, and a camera's entry is removed when the device is deleted.
     */
    private HashMap<Integer, IXmTalkManager> talkManagers = new HashMap<>();
    /**
     * Per-camera info managers, kept under the same rules as talkManagers.
     * xmGetRemoteDeviceListFromNet and onDevAdd also create entries here.
     */
    private HashMap<Integer, IXmInfoManager> infoManagers = new HashMap<>();

    /**
     * get followed by put, so for a given camera each call returns the same manager until the map
     * is cleared.
     */
    @Override
    public IXmTalkManager xmGetTalkManager(int cameraId) {
        if (talkManagers.get(cameraId) == null) {
            TalkManager talkManager = new TalkManager(cameraId);
            talkManagers.put(cameraId, talkManager);
        }

        return talkManagers.get(cameraId);
    }

    @Override
    public IXmInfoManager xmGetInfoManager(int cameraId) {
        if (infoManagers.get(cameraId) == null) {
            CameraInfoManager cameraInfoManager = new CameraInfoManager(cameraId);

            infoManagers.put(cameraId, cameraInfoManager);
        }

        return infoManagers.get(cameraId);
    }

    /**
     * Drops the camera's manager, so the next xmGetInfoManager call builds a new one.
     */
    @Override
    public void reMoveInfoManager(int cameraId) {
        if (infoManagers.get(cameraId) != null) {
            infoManagers.remove(cameraId);
        }
    }

    // ==============
    // binder manager load
    // ==============
    private DeviceSetupManager deviceSetupManager;
    /**
     * Built once, on top of the DeviceSetupManager created just before it. Both need appContext,
     * so they depend on init having run.
     */
    private XmBinderManager binderManager;

    @Override
    public IXmBinderManager xmGetBinderManager() {
        if (deviceSetupManager == null) {
            deviceSetupManager = new DeviceSetupManager(appContext);
        }

        if (binderManager == null) {
            binderManager = new XmBinderManager(deviceSetupManager);
        }

        return binderManager;
    }

    // ==============
    // realplay controller load
    // ==============
    @Override
    public IXmRealplayCameraCtrl xmGetRealplayController() {
        // The native layer supplies the controller. xmLogout clears its stored password through
        // this same call.
        return sysApi.native_xmGetRealplayController();
    }

    // ==============
    // plaback controller load
    // ==============
    @Override
    public IXmPlaybackCameraCtrl xmGetPlaybackController() {
        return sysApi.native_xmGetPlaybackController();
    }

    // ==============
    // file play controller load
    // ==============
    @Override
    public IXmFilePlayCtrl xmGetFilePlayController() {
        return sysApi.native_xmGetFileplayController();
    }

    @Override
    public IXmPTZPlayCtrl xmGetPTZPlayController() {
        XmPTZPlayController controller = sysApi.native_xmGetPTZPlayController();
        // This object is handed over as pano provider on every call, so the controller can reach
        // getPanos.
        controller.setPanoProvider(this);
        return controller;
    }

    /**
     * 设置图像接口监听
     *
     * @param callback
     */
    @Override
    public void attach(DecodeErrorListener callback) {
        // Only a weak reference is kept here, while the native layer gets the callback itself.
        streamCallbackRef = new WeakReference<>(callback);
        sysApi.native_xmSetStreamCb(callback);
    }

    /**
     * Reads the error the native layer recorded last. It describes a failing call only when it is
     * read before another native call runs.
     */
    @Override
    public XmErrInfo xmGetErrInfo() {
        XmErrInfo xmErrInfo = sysApi.native_getErrData();
        return xmErrInfo;
    }


    /**
     * Guards xmDowncloudFile only. The parallel and video variants have no guard.
     */
    private NetTask.TaskFuture cloudDownloadTask = null;

    /**
     * Maps the results in this order: ret 0 gives onSuc; -400 gives 60002; -403 or -404 gives
     * 60001; curl code 6 or 7 gives an errCode equal to that curl code; anything else gives the
     * native error info. Example: ret -1 with curl code 7 reports errCode 7. Fails with 500001
     * while a download runs.
     */
    @Override
    public boolean xmDowncloudFile(final int cameraId, final XmCloudCredentialInfo info, final String CloudFileName, final String saveFilePath, final String dns_ip,
                                   final OnXmSimpleListener listener) {
        if (cloudDownloadTask != null && !cloudDownloadTask.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L,
                    "task already running"));
            return false;
        }
        final String host = info.getHost();
        final String region = info.getRegion();
        final String server = info.getServer();
        final String bucketname = info.getFileBucketName();
        // The remote object name is the credential's file name, a slash and CloudFileName.
        final String sourcefailename = info.getFileName() + "/" + CloudFileName;
        LogUtil.debug("AAAAAEEEEExm_cloudfiledownload", "CloudFileName:" + CloudFileName + ", saveFilePath:" + saveFilePath);
        LogUtil.info("AAAAAEEEEExm_cloudfiledownload", "bucketname:" + bucketname + "===sourcefailename:" + sourcefailename + "===savePath:" + saveFilePath + "===getAccess_key_id:" + info.getAccess_key_id());
        cloudDownloadTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        XmCloudResultCode result = sysApi.native_xmCloudDownload(cameraId, host, region, server, bucketname, sourcefailename, saveFilePath, info.getAccess_key_id(), info.getSecret_access_key(), info.getSession_token(), dns_ip);
                        LogUtil.debug("XmSystemTAG", "XmCloudResultCode:" + result.getCurlCode() + ", " + result.getRetCode() + ", dns:" + dns_ip);

                        // ret is checked before the curl code, so a known ret value wins even when
                        // a curl code is also set.
                        if (result.getRetCode() == 0) {
                            logger.log("===xmDowncloudFile=== success");
                            if (listener != null) {
                                listener.onSuc();
                            }
                        } else if (result.getRetCode() == -400) {
                            logger.log("===xmDowncloudFile=== errer:400");
                            LogUtil.debug("AAAAAEEEEE", "===xmDowncloudFile=== errer:400");
                            if (listener != null) {
                                listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
                            }
                        } else if (result.getRetCode() == -403 || result.getRetCode() == -404) {
                            logger.log("===xmDowncloudFile=== errer:403,404");
                            LogUtil.debug("AAAAAEEEEE", "===xmDowncloudFile=== errer:403,404");
                            if (listener != null) {
                                listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
                            }
                        } else if (result.getCurlCode() == 6 || result.getCurlCode() == 7) {
                            if (listener != null) {
                                listener.onErr(new XmErrInfo(188L, result.getCurlCode(), "DNS err!"));
                            }
                        } else {
                            logger.log("===xmDowncloudFile=== errer:-1");
                            LogUtil.debug("AAAAAEEEEE", "===xmDowncloudFile=== errer:-1");
                            if (listener != null) {
                                listener.onErr(xmGetErrInfo());
                            }
                        }
                        cloudDownloadTask = null;
                    }
                });

        return true;
    }

    /**
     * The same download and result mapping as xmDowncloudFile without the running-task check, so
     * many downloads can run at once.
     */
    @Override
    public boolean xmDowncloudFileParall(final int cameraId, final XmCloudCredentialInfo info, final String CloudFileName, final String saveFilePath, final String dns_ip,
                                         final OnXmSimpleListener listener) {
        final String host = info.getHost();
        final String region = info.getRegion();
        final String server = info.getServer();
        final String bucketname = info.getFileBucketName();
        final String sourcefailename = info.getFileName() + "/" + CloudFileName;
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudResultCode result = sysApi.native_xmCloudDownload(cameraId, host, region, server, bucketname, sourcefailename, saveFilePath, info.getAccess_key_id(), info.getSecret_access_key(), info.getSession_token(), dns_ip);
                if (result.getRetCode() == 0) {
                    logger.log("===xmDowncloudFile=== success");
                    if (listener != null) {
                        listener.onSuc();
                    }
                } else if (result.getRetCode() == -400) {
                    logger.log("===xmDowncloudFile=== errer:400");
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
                    }
                } else if (result.getRetCode() == -403 || result.getRetCode() == -404) {
                    logger.log("===xmDowncloudFile=== errer:403,404");
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
                    }
                } else if (result.getCurlCode() == 6 || result.getCurlCode() == 7) {
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, result.getCurlCode(), "DNS err!"));
                    }
                } else {
                    logger.log("===xmDowncloudFile=== errer:-1");
                    if (listener != null) {
                        listener.onErr(xmGetErrInfo());
                    }
                }
            }
        });

        return true;
    }

    /**
     * With option true and the file already at savePath, success is reported at once on the
     * caller's thread and nothing is downloaded. Otherwise it downloads with the same result
     * mapping as xmDowncloudFile, without a guard.
     */
    @Override
    public boolean xmDownloadCloudVideo(final int cameraId, final XmCloudCredentialInfo info, final String CloudFileName, final String saveFilePath, boolean option, String dns_ip,
                                        final OnXmSimpleListener listener) {
        final String host = info.getHost();
        final String region = info.getRegion();
        final String server = info.getServer();
        final String bucketname = info.getFileBucketName();
        final String sourcefailename = info.getFileName() + "/" + CloudFileName;
        String savePath = saveFilePath;
        if (option) {
            if(FileExistUtils.fileExists(savePath)) {
                logger.log("===xmDowncloudFile=== FileExist");
                if (listener != null) {
                    listener.onSuc();
                }
                return true;
            }
        }

        // dns_ip is passed through to the native download together with the credential fields.
        NetTask.submit(new Runnable() {
            @Override
            public void run() {
                XmCloudResultCode result = sysApi.native_xmCloudDownload(cameraId, host, region, server, bucketname, sourcefailename, savePath, info.getAccess_key_id(), info.getSecret_access_key(), info.getSession_token(), dns_ip);
                if (result.getRetCode() == 0) {
                    logger.log("===xmDowncloudFile=== success");
                    if (listener != null) {
                        listener.onSuc();
                    }
                } else if (result.getRetCode() == -400) {
                    logger.log("===xmDowncloudFile=== errer:400");
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
                    }
                } else if (result.getRetCode() == -403 || result.getRetCode() == -404) {
                    logger.log("===xmDowncloudFile=== errer:403,404");
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
                    }
                } else if (result.getCurlCode() == 6 || result.getCurlCode() == 7) {
                    if (listener != null) {
                        listener.onErr(new XmErrInfo(188L, result.getCurlCode(), "DNS err!"));
                    }
                } else {
                    logger.log("===xmDowncloudFile=== errer:-1");
                    if (listener != null) {
                        listener.onErr(xmGetErrInfo());
                    }
                }
            }
        });
        return true;
    }

    /**
     * Guards xmUploadCloudIndexFile with 500001 while an upload runs.
     */
    private NetTask.TaskFuture cloudUploadTask = null;
    private NetTask.TaskFuture spareCloudTask = null;
    private NetTask.TaskFuture spareCloudParallTask = null;

    /**
     * Uploads through native_xmCloudFileUpload with the same object naming and the same result
     * mapping as the download, including codes 60002 and 60001 and the curl 6 and 7 case.
     */
    @Override
    public boolean xmUploadCloudIndexFile(final int cameraId, final XmCloudCredentialInfo info, final String CloudFileName, final String savePath, final String dns_ip,
                                          final OnXmSimpleListener listener) {
        if (cloudUploadTask != null && !cloudUploadTask.isDone()) {
            listener.onErr(new XmErrInfo(144L, 500001L,
                    "task already running"));
            return false;
        }
        final String host = info.getHost();
        final String region = info.getRegion();
        final String server = info.getServer();
        final String bucketname = info.getFileBucketName();
        final String sourcefailename = info.getFileName() + "/" + CloudFileName;
        cloudUploadTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        XmCloudResultCode result = sysApi.native_xmCloudFileUpload(cameraId, host, region, server, bucketname, sourcefailename, savePath, info.getAccess_key_id(), info.getSecret_access_key(), info.getSession_token(), dns_ip);
                        if (result.getRetCode() == 0) {
                            logger.log("===xmDowncloudFile=== success");
                            if (listener != null) {
                                listener.onSuc();
                            }
                        } else if (result.getRetCode() == -400) {
                            logger.log("===xmDowncloudFile=== errer:400");
                            if (listener != null) {
                                listener.onErr(new XmErrInfo(188L, 60002L, "credential err!"));
                            }
                        } else if (result.getRetCode() == -403 || result.getRetCode() == -404) {
                            logger.log("===xmDowncloudFile=== errer:403,404");
                            if (listener != null) {
                                listener.onErr(new XmErrInfo(188L, 60001L, "index file is not exist!"));
                            }
                        } else if (result.getCurlCode() == 6 || result.getCurlCode() == 7) {
                            if (listener != null) {
                                listener.onErr(new XmErrInfo(188L, result.getCurlCode(), "DNS err!"));
                            }
                        } else {
                            logger.log("===xmDowncloudFile=== errer:-1");
                            if (listener != null) {
                                listener.onErr(xmGetErrInfo());
                            }
                        }
                        cloudUploadTask = null;
                    }
                });

        return true;
    }

    /**
     * These index calls run synchronously on the caller's thread and return the native result
     * unchanged.
     */
    @Override
    public boolean xmModifyCloudIndexFile(long nStartTime, long nEndTime, String cloudFile, long nSize) {
        return sysApi.native_xmCloudFileModify(nStartTime, nEndTime, cloudFile, nSize);
    }

    @Override
    public int xmSetIsFullDayIndex(String indexFile) {
        return sysApi.native_xmSetIsFullDayIndex(indexFile);
    }

    @Override
    public boolean xmIsFullDayIndex(String indexFile) {
        return sysApi.native_xmIsFullDayIndex(indexFile);
    }

    /**
     * Parses the index file for the given range of seconds on the caller's thread. The list comes
     * straight from the native parser, null included.
     */
    @Override
    public List<XmCloudInfo> parseCloudFileByIndex(String indexFilePath, long startTimeSeconds, long endTimeSeconds) {

        List<XmCloudInfo> list = sysApi.native_xmParseCloudInfo(indexFilePath, startTimeSeconds, endTimeSeconds);

        return list;
    }


    /**
     * Assigned by xmGetLocalNetType. The running check in that method reads localNetTypeFuture.
     */
    private NetTask.TaskFuture localNetTypeTask = null;

    /**
     * Resolves a fixed host name through system DNS and sorts the address into a net type with
     * NetworkTypes.getNetType. A failed lookup reports 900001 with the exception message.
     */
    @Override
    public boolean xmGetLocalNetType(final OnXmListener<XmNetTypeInfo> listener) {

        if (localNetTypeFuture != null && !localNetTypeFuture.isDone()) {
            listener.onErr(new XmErrInfo(184L, 500001L,
                    "task already running"));
            return false;
        }
        localNetTypeTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmGetLocalNetType thread");
                        String ip = "";
                        try {
                            // InetAddress.getByName blocks on DNS, which is why this runs on a
                            // NetTask thread.
                            InetAddress address = InetAddress.getByName("isp-test.camera-cloud.example");
                            ip = address.getHostAddress();
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            listener.onErr(new XmErrInfo(184L, 900001L, e.getLocalizedMessage()));
                            localNetTypeFuture = null;
                            return;
                        }

                        int result = NetworkTypes.getNetType(ip);

                        listener.onSuc(new XmNetTypeInfo(result));
                        localNetTypeFuture = null;

                    }
                });

        return true;
    }

    private NetTask.TaskFuture localNetTypeFuture = null;

    /**
     * Created the first time it is asked for. The init task adds lanSearchListener to it, so LAN
     * results feed lanDevices.
     */
    @Override
    public IXmExtraBinderManager xmGetExtraBinderManager() {

        if (extraBinderManager == null) {
            extraBinderManager = new LanSearchManager();
        }

        return extraBinderManager;
    }

    /**
     * Encodes the current account's name the same way logins do. It needs a logged-in account.
     */
    @Override
    public String xmGetPlatformUIDForCurUsername() {
        return AccountNameCodec.encode(xmGetCurAccount().getmUsername());
    }

    @Override
    public int getOSType() {
        return SdkIdentifierConfig.identifierCode;
    }

    @Override
    public int getNetTypeByIp(String serverIp) {
        return NetworkTypes.getNetType(serverIp);
    }

    /**
     * Maps a device type string to its model through the camera type table loaded at init.
     */
    @Override
    public String getPurchaseDevType(String type) {

        return NetConfigManager.getDevModel(NetConfigManager.getInstance().getCameraTypes(),type);
    }

    @Override
    public boolean isNeedPlayBySanWangTong() {
        return needPlayBySanWangTong;
    }

    /**
     * Starts as true until setIsNeedPlayBySanWangTong changes it.
     */
    private boolean needPlayBySanWangTong = true;//是否需要三网通


    @Override
    public void setIsNeedPlayBySanWangTong(boolean needPlayBySanWangTong) {
        this.needPlayBySanWangTong = needPlayBySanWangTong;
    }


    /**
     * Set by the IoT init task once native_xmIotInit returns true, and set back to false when it
     * fails.
     */
    public volatile boolean iotInited = false;
    /**
     * Has one permit, held by xmIotInit until its task ends. waitForIotInit takes it and gives it
     * back at once to wait for that.
     */
    public Semaphore iotInitSemaphore = new Semaphore(1);
    /**
     * Follows whether an IoT server ip is known, at xmIotInit and again at every
     * xmIotResetNetMgrIp. It decides whether IoT device lists are merged and whether the IoT login
     * and sign-in calls do anything.
     */
    public volatile boolean iotEnabled = false;
    /**
     * Created by the first xmIotInit that finds an ip. xmIotGetDeviceList, xmIotGetAccount and the
     * sign-in calls read it without a null check.
     */
    IotHolder iotHolder;

    /**
     * Holds the IoT session: account, device list, running tasks, connect-state listeners and the
     * flag those listeners watch.
     */
    private static class IotHolder {
        public XmAccount iotAccount;
        public List<XmDevice> iotDevices;
        public NetTask.TaskFuture initTask = null;
        public NetTask.TaskFuture loginTask = null;
        public NetTask.TaskFuture signInTask = null;
        public NetTask.TaskFuture devicesTask = null;
        public List<OnXmMgrConnectStateChangeListener> iotListeners = new ArrayList<>();
        /**
         * Guards iotListeners for registering, removing and every notify loop.
         */
        public final Object lock = new Object();
        /**
         * True after a successful IoT sign-in. It is cleared by sign-out, logout and IoT
         * disconnect events.
         */
        public boolean iotLoggedIn = false;

    }

    /**
     * The IoT server ip comes from the serverCode field set at init or relocation, together with
     * the login country. With no ip, IoT is turned off and false is returned without calling the
     * listener. Otherwise it works like initSystem: iotInitSemaphore is held until the task ends,
     * and the native init runs on a joined thread.
     */
    @Override
    public boolean xmIotInit(final Context ctx, final String serverCode, final OnXmSimpleListener listener) {
        String iotIp = IpcIpResolver.getServerIp(ctx, this.serverCode, userCountryCode);
        Logs.debug("iot init get ip:" + iotIp);
        if (iotIp == null || iotIp.isEmpty()) {
            iotEnabled = false;
            return false;
        } else {
            iotEnabled = true;
        }
        if (this.iotHolder == null) {
            this.iotHolder = new IotHolder();
        }
        if (this.iotInited) {
            if (listener != null) {
                listener.onSuc();
            }
            return true;
        }

        if (iotHolder.initTask != null && !iotHolder.initTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
            }
            return false;
        }
        // The stored context is replaced here as well, so this call alone is enough for the
        // context-dependent getters.
        appContext = ctx.getApplicationContext();
        // IoT disconnect events clear iotLoggedIn and tell the IoT listeners.
        sysEventDistributor.registerOnIotMgrDisconnectListener(new IotDisconnectListener());
        try {
            iotInitSemaphore.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        iotHolder.initTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmIotInit thread");
                        try {

                            if (TextUtils.isEmpty(iotIp)) {
                                if (listener != null) {
                                    listener.onErr(new XmErrInfo(100L, 30001L, "parse login ip err"));
                                }
                                iotInitSemaphore.release();
                                return;
                            }


                            // The native IoT init runs on its own thread, and this task waits for
                            // it with join.
                            final AtomicBoolean initOk = new AtomicBoolean(false);
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    initOk.set(sysApi.native_xmIotInit(iotIp));
                                }
                            };
                            t.start();
                            try {
                                t.join();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A failed IoT init reads the error info here and reports it once,
                            // after the semaphore is released.
                            XmErrInfo initErr = null;
                            if (initOk.get()) {
                                iotInited = true;
                            } else {
                                initErr = xmGetErrInfo();
                                iotInited = false;
                            }

                            // Given back before the listener runs, so a listener that calls
                            // xmIotLogin does not time out in waitForIotInit.
                            iotInitSemaphore.release();
                            iotHolder.initTask = null;
                            if (iotInited) {
                                if (listener != null) {
                                    listener.onSuc();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onErr(initErr);
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            iotInitSemaphore.release();
                            if (listener != null) {
                                listener.onErr(xmGetErrInfo());
                            }
                            iotHolder.initTask = null;
                        }

                    }
                });
        return true;
    }

    /**
     * Reflects only whether an IoT server ip was found, not whether IoT init or login worked.
     */
    @Override
    public boolean xmIotIsEnable() {
        return iotEnabled;
    }


    /**
     * Serves the IoT list from iotHolder when one is there, as a copy. Otherwise it fetches, flags
     * every entry as IoT and caches the list.
     */
    @Override
    @Deprecated
    public boolean xmIotGetDeviceList(final OnXmListener<List<XmDevice>> listener) {

        if (iotHolder.iotDevices != null && listener != null) {
            listener.onSuc(copyDeviceList(iotHolder.iotDevices));
            return true;
        }

        if (iotHolder.devicesTask != null && !iotHolder.devicesTask.isDone()) {
            listener.onErr(new XmErrInfo(102L, 500001L, "task already running"));
            return false;
        }

        iotHolder.devicesTask = NetTask
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmGetDeviceList thread");
                        List<XmDevice> devs = sysApi.native_xmIotGetCameraList();
                        if (devs == null) {
                            listener.onErr(xmGetErrInfo());
                        } else {
                            iotHolder.iotDevices = devs;
                            for (int i = 0; i < devs.size(); i++) {
                                devs.get(i).setIsIotDevice(true);
                            }
                            listener.onSuc(copyDeviceList(devs));

                        }
                        iotHolder.devicesTask = null;
                    }
                });

        return true;
    }

    @Override
    public int xmGetIotDeviceCameraId(String key) {
        return sysApi.native_xmIotGetCameraId(key);
    }

    /**
     * Same pattern as waitForSysInit, on iotInitSemaphore. It throws XmStatusException after
     * timeout milliseconds and never keeps the permit.
     */
    public boolean waitForIotInit(long timeout) throws XmStatusException {
        boolean acquired = false;
        try {
            acquired = iotInitSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            acquired = false;
        } finally {
            if (acquired) {
                iotInitSemaphore.release();
            }
        }
        if (!acquired) {
            throw new XmStatusException("XmSysApi init out of wait time:"
                    + timeout + "ms");
        }
        return true;
    }

    /**
     * Ignored until xmIotInit has created the holder. The new listener hears the current IoT state
     * at once.
     */
    @Override
    public void registerOnIotMgrConnectChangeListener(
            OnXmMgrConnectStateChangeListener listener) {
        if (listener == null)
            return;
        IotHolder iotTemp = iotHolder;
        if (iotTemp == null){
            return;
        }
        synchronized (iotTemp.lock) {
            iotHolder.iotListeners.add(listener);
        }
        listener.onChange(iotHolder.iotLoggedIn);
    }

    @Override
    public void unregisterOnIotMgrConnectChangeListener(
            OnXmMgrConnectStateChangeListener listener) {
        IotHolder iotTemp = iotHolder;
        if (iotTemp == null){
            return;
        }
        try {
            synchronized (iotTemp.lock) {
                iotHolder.iotListeners.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With IoT disabled, it reports success with a null account. With the same name already logged
     * in, it returns that account. With a different name it returns false and does not call the
     * listener.
     */
    @Override
    public boolean xmIotLogin(final String account, final String pass, final String amazonToken, final int amazonTokenType, final OnXmListener listener) {
        if (!iotEnabled) {
            if (listener != null) {
                listener.onSuc(null);
            }
            return true;
        }
        // Polls every 200 ms on the caller's thread until IoT init is done. time counts down from
        // 40, and the call gives up when the check sees -1, which is after 42 sleeps, about 8.4
        // seconds, with 500002.
        int time = 40;
        while (!iotInited) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (time-- < 0) {
                if (listener != null) {
                    listener.onErr(new XmErrInfo(100L, 500002L, "iot not init"));
                }
                return false;
            }
        }
        // A running IoT init that takes longer than 1 second is reported as 500001.
        try {
            waitForIotInit(1000);
        } catch (Exception e) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
            }
            return false;
        }
        if (iotHolder.iotAccount != null) {
            if (iotHolder.iotAccount.getmUsername().equals(account)) {
                listener.onSuc(iotHolder.iotAccount);
                return true;
            } else {
                return false;
            }
        }
        // The login task starts only after IoT init has finished, and a login already in progress
        // is refused with 500001.
        if (iotInited) {
            if (iotHolder.loginTask != null && !iotHolder.loginTask.isDone()) {
                if (listener != null) {
                    listener.onErr(new XmErrInfo(100L, 500001L, "task already running"));
                }
                return false;
            }

            iotHolder.loginTask = NetTask
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.tagThread("xmIotLogin thread");
                            try {
                                XmSysDataDef.XmLoginInfo loginInfo = new XmSysDataDef.XmLoginInfo();
                                loginInfo.username = AccountNameCodec.encode(account);
                                loginInfo.psw = pass;
                                loginInfo.localeLang = AccountNameCodec.getLocaleLang(appContext);
                                loginInfo.platformType = SdkIdentifierConfig.identifierCode;
                                loginInfo.usertype = 1;
                                loginInfo.mTokenType = amazonTokenType;
                                loginInfo.token = amazonToken;
                                iotHolder.iotAccount = sysApi.native_xmIotLogin(loginInfo);
                                if (iotHolder.iotAccount != null) {
                                    iotHolder.iotAccount.setmUsername(AccountNameCodec.decode(iotHolder.iotAccount.getmUsername()));
                                    listener.onSuc(iotHolder.iotAccount);
                                } else {
                                    XmErrInfo xmErrInfo = xmGetErrInfo();
                                    if (xmErrInfo.errCode == 15000L) {
                                        LogManager.updateLog(LogType.Login,
                                                new LogParam("errcode", ""
                                                        + xmErrInfo.errCode));
                                    }
                                    listener.onErr(xmErrInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onErr(xmGetErrInfo());
                            }
                            iotHolder.loginTask = null;
                        }
                    });
        }
        return true;
    }

    /**
     * Does nothing unless IoT is enabled and an account exists. The monitor is stopped as soon as
     * IoT is enabled, even when there is no account to log out.
     */
    @Override
    public void xmIotLogout() {

        if (!iotEnabled) {
            return;
        }

        // destroy mgr monitor
        if (iotMonitor != null) {
            iotMonitor.stop();
        }
        IotHolder iotTemp = iotHolder;
        if (iotTemp == null) {
            return;
        }
        XmAccount xmAccount = iotTemp.iotAccount;
        if (xmAccount == null) {
            return;
        }

        // Logging out needs the account's user id, so the account is read before the holder field
        // is cleared.
        int userid = xmAccount.getmUserId();
        sysApi.native_xmIotLogout(userid);
        iotHolder.iotAccount = null;
        iotHolder.iotLoggedIn = false;
        synchronized (iotHolder.lock) {
            for (OnXmMgrConnectStateChangeListener listener : iotHolder.iotListeners) {
                listener.onChange(iotHolder.iotLoggedIn);
            }
        }
    }


    /**
     * Reads the holder without a null check, so it needs xmIotInit to have created one.
     */
    @Override
    public XmAccount xmIotGetAccount() {
        return iotHolder.iotAccount;
    }

    /**
     * False until the holder exists, then whatever the IoT sign-in state is.
     */
    @Override
    public boolean isXmIotMgrConnected() {
        IotHolder iotTemp = iotHolder;
        if (iotTemp == null) {
            return false;
        }
        return iotTemp.iotLoggedIn;
    }

    /**
     * With IoT disabled, the listener is told success at once, so it must not be null then. An
     * existing sign-in is signed out first, which tells the listeners false, and a new one is
     * queued. On success iotMonitor is started.
     */
    @Override
    public void xmIotMgrSignIn(final OnXmSimpleListener listener) {
        if (!iotEnabled) {
            listener.onSuc();
            return;
        }
        // Signing out first means listeners always see false before the new state.
        if (iotHolder.iotLoggedIn) {
            xmIotMgrSignOut();
        }
        if (iotHolder.signInTask != null && !iotHolder.signInTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(105L, 500001L, "task already running"));
            }
            return;
        }
        iotHolder.signInTask = NetTask
                .enqueue(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.tagThread("xmIotMgrSignIn thread");
                        // A null listener ends the task right after the native call, so the flag,
                        // the listeners and the monitor stay unchanged.
                        boolean bres = sysApi.native_xmIotMgrSignIn();
                        if (listener == null) {
                            return;
                        }
                        if (bres) {
                            iotHolder.iotLoggedIn = true;
                            synchronized (iotHolder.lock) {
                                for (OnXmMgrConnectStateChangeListener l : iotHolder.iotListeners) {
                                    l.onChange(iotHolder.iotLoggedIn);
                                }
                            }
                            // 初始化iot监听类
                            if (iotMonitor != null) {
                                iotMonitor.start();
                            }
                            listener.onSuc();
                        } else {
                            listener.onErr(xmGetErrInfo());
                        }
                        iotHolder.signInTask = null;
                    }
                });
    }

    /**
     * Returns false with IoT disabled. Otherwise the flag is cleared and listeners are told false
     * whatever the native call returns.
     */
    @Override
    public boolean xmIotMgrSignOut() {
        if (!iotEnabled) {
            return false;
        }
        boolean bRes = sysApi.native_xmIotMgrSignOut();
        iotHolder.iotLoggedIn = false;
        synchronized (iotHolder.lock) {
            for (OnXmMgrConnectStateChangeListener l : iotHolder.iotListeners) {
                l.onChange(false);
            }
        }
        return bRes;
    }

    /**
     * An empty ip turns IoT off and skips the native call. Any other ip turns IoT on, even when
     * the native reset then fails.
     */
    @Override
    public boolean xmIotResetNetMgrIp(String ip) {
        if (ip == null || ip.isEmpty()) {
            iotEnabled = false;
            return false;
        }
        iotEnabled = true;
        return sysApi.native_xmIotResetNetMgrIp(ip);
    }


    /**
     * The IoT control calls below run on the caller's thread and return the native results
     * unchanged.
     */
    @Override
    public XmIotControlModel xmIotGetAllConfig(XmIotControlModel model) {
        return sysApi.native_xmIotGetAllConfig(model);
    }

    @Override
    public boolean xmIotSetOpenState(XmIotControlModel model) {
        return sysApi.native_xmIotSetOpenState(model);
    }

    @Override
    public XmIotControlModel xmIotGetOpenState(XmIotControlModel model) {
        return sysApi.native_xmIotGetOpenState(model);
    }

    @Override
    public boolean xmIotSetDeviceColor(XmIotControlModel model) {
        return sysApi.native_xmIotSetDeviceColor(model);
    }

    @Override
    public XmIotControlModel xmIotGetDeviceColor(XmIotControlModel model) {
        return sysApi.native_xmIotGetDeviceColor(model);
    }

    @Override
    public boolean xmIotSetColorTemperatureBrightness(XmIotControlModel model) {
        return sysApi.native_xmIotSetColorTemperatureBrightness(model);
    }

    @Override
    public boolean xmIotSetColorTemperatureInKelvin(final XmIotControlModel model) {
        return sysApi.native_xmIotSetDeviceColor(model);

    }

    @Override
    public XmIotControlModel xmIotGetColorTemperatureInKelvin(XmIotControlModel model) {
        return sysApi.native_xmIotGetColorTemperatureInKelvin(model);
    }

    @Override
    public boolean xmIotSetColorRun(XmIotControlModel model) {
        return sysApi.native_xmIotSetColorRun(model);
    }

    @Override
    public XmIotControlModel xmIotGetColorRun(XmIotControlModel model) {
        return sysApi.native_xmIotGetAllConfig(model);
    }


    @Override
    public boolean xmIotSetSocketState(XmIotControlModel model) {
        return sysApi.native_xmIotSetSocketState(model);

    }

    @Override
    public XmIotControlModel xmIotGetSocketState(XmIotControlModel model) {
        return sysApi.native_xmIotGetSocketState(model);
    }


    @Override
    public XmIotTimerScheduleList xmIotGetTimeSchedule(XmIotTimerSchedule schedule) {
        return sysApi.native_xmIotGetTimeSchedule(schedule);
    }

    @Override
    public boolean xmIotSetTimeSchedule(XmIotTimerSchedule schedule) {
        return sysApi.native_xmIotSetTimeSchedule(schedule);
    }

    @Override
    public boolean xmIotDeleteTimeSchedule(XmIotTimerSchedule schedule) {
        return sysApi.native_xmIotDeleteTimeSchedule(schedule);
    }


    @Override
    public XmIotWakeupSchedule xmIotGetWakeupSchedule(XmIotWakeupSchedule schedule) {
        return sysApi.native_xmIotGetWakeupSchedule(schedule);
    }

    @Override
    public boolean xmIotSetWakeupSchedule(XmIotWakeupSchedule schedule) {
        return sysApi.native_xmIotSetWakeupSchedule(schedule);
    }

    /**
     * The UDP and AirKiss helpers block on the caller's thread for as long as the native call
     * takes.
     */
    @Override
    public boolean xmSendUDPMsgToIotDevice(String ip, long port, long waittime, String info) {
        return sysApi.native_xmSendUDPMsgToIotDevice(ip, port, waittime, info);
    }

    @Override
    public boolean xmSendAirkissUDPMsgToIotDevice(String ssid, String pwd, long port, String token) {
        return sysApi.native_sendAirkissUDPMsgToIotDevice(ssid, pwd, port, token);
    }

    @Override
    public int[] xmGenAirKissData(byte[] ssid, byte[] pwd) {
        return sysApi.native_genAirKissBindData(ssid, pwd);
    }

    @Override
    public String xmGetIotUuidBykey(String key) {
        return sysApi.native_xmIotGetUuidByKey(key);
    }

    @Override
    public XmIotBindState xmGetIotBindState(String uuid) {
        return sysApi.native_xmIotGetBindState(uuid);
    }

    @Override
    public XmIotDevice xmBindIotDevice(String uuid, String account) {

        return sysApi.native_xmIotBindDevice(uuid, account);
    }

    @Override
    public boolean xmDeleteIotDevice(String uuid) {
        return sysApi.native_xmIotDeleteDevice(uuid);
    }

    @Override
    public boolean xmRenameIotDevice(int cameraId, String name) {
        return sysApi.native_xmIotModifyDeviceName(cameraId, name);
    }

    @Override
    public boolean xmGetIotOnLineState(int cameraId) {
        return sysApi.native_xmIotGetOnlineState(cameraId);
    }

    @Override
    public boolean sendApBindInfo(XmBindInfo info) {
        return sysApi.native_xmSendApBindInfo(info);
    }

    @Override
    public boolean sendIpcApBindInfo(final XmBindInfo info) {
        return sysApi.native_xmSendIpcApBindInfo(info);
    }

    @Override
    public List<XmApSearchWifiRecvInfo> sendIpcAp2SearchWifi(XmApSearchWifiReqInfo info) {
        return sysApi.native_xmSendIpcSearchWifiInfo(info);
    }

    /**
     * Rewrites the request's user name in place, so the caller's object holds the encoded name
     * afterwards. addUser, VerifyAccount and getVerificationCode do the same.
     */
    @Override
    public boolean xmDeleteAccount(xmDeleteAccount deleteAccount) {
        deleteAccount.setUserName(AccountNameCodec.encode(deleteAccount.getUserName()));
        return sysApi.native_deleteAccount(deleteAccount);
    }

    @Override
    public xmCode getVerificationCode(xmVerifycodeREQ verifycodeREQ) {
        verifycodeREQ.setUserName(AccountNameCodec.encode(verifycodeREQ.getUserName()));
        return sysApi.native_getVerificationCode(verifycodeREQ);
    }

    @Override
    public boolean addUser(xmAddUserREQ addUserREQ) {
        addUserREQ.setUserName(AccountNameCodec.encode(addUserREQ.getUserName()));
        return sysApi.native_addUser(addUserREQ);
    }

    @Override
    public xmCode VerifyAccount(xmVerifyAccountREQ verifyAccountREQ) {
        verifyAccountREQ.setUser_name(AccountNameCodec.encode(verifyAccountREQ.getUser_name()));
        return sysApi.native_VerifyAccount(verifyAccountREQ);
    }

    @Override
    public boolean xmSetIOTSocketOpenState(int cameraId, int state) {
        return sysApi.native_SetIOTSocketOpenState(cameraId, state);
    }

    @Override
    public boolean xmSetIOTSocketTimeSchedule(int cameraId, xmIotTimeSchedule schedule) {
        return sysApi.native_SetIOTSocketTimeSchedule(cameraId, schedule);
    }

    @Override
    public List<xmIotTimeSchedule> xmGetIOTSocketTimerSchedules(int cameraId) {
        return sysApi.native_GetIOTSocketTimerSchedules(cameraId);

    }

    @Override
    public boolean xmDeleteIOTSocketTimerSchedule(int cameraId, int ScheduleId) {
        return sysApi.native_DeleteIOTSocketTimerSchedule(cameraId,ScheduleId);
    }

    @Override
    public xmDeviceSocketState xmGetIOTSocketAllState(int cameraId) {
        return sysApi.native_GetIOTSocketAllState(cameraId);
    }

    @Override
    public boolean xmStartIOTUpgrade(XmIotUpgrade xmIotUpgrade) {
        return sysApi.native_StartIOTUpgrade(xmIotUpgrade);
    }

    /**
     * The account is encoded in place before the native call, and the result and the encoded
     * params are written to the SDK log.
     */
    @Override
    public boolean XmSetPushToken(XmParamPushToken paramPushToken) {
        paramPushToken.setAccount(AccountNameCodec.encode(paramPushToken.getAccount()));
        boolean bRet = sysApi.native_xmSetPushToken(paramPushToken);
        logger.log("XmSetPushToken ret:" +bRet+";param:"+paramPushToken.toString());

        return bRet;
    }

    @Override
    public XmBaseStation XmGetBaseStationDevices(int cameraId) {
        return sysApi.native_xmGetBaseStationDevices(cameraId);
    }

    @Override
    public XmBaseStationBindResult XmStartBindBaseStationDevice(XmBaseStationBindInfo baseStationBindInfo) {
        return sysApi.native_xmStartBindBaseStationDevice(baseStationBindInfo);
    }

    @Override
    public boolean XmReleaseBaseStationChannal(XmBaseStationReleaseChannelReq releaseChannelReq) {
        return sysApi.native_xmReleaseBaseStationChannal(releaseChannelReq);
    }

    @Override
    public XmBaseStationControl XmGetBaseStationState(int cameraId) {
        return sysApi.native_xmGetBaseStationState( cameraId);
    }

    @Override
    public boolean XmSetBaseStationState(int cameraId, XmBaseStationControl baseStationControl) {
        return sysApi.native_xmSetBaseStationState( cameraId,baseStationControl);
    }

    @Override
    public XmBaseStationLowPowerState XmGetLowpowerReadonlyState(int cameraId) {
        return sysApi.native_xmGetLowpowerReadonlyState( cameraId );
    }

    @Override
    public XmRtspSetting XmGetDeviceOnvifState(int cameraId) {
        return sysApi.native_GetDeviceOnvifState(cameraId);
    }

    @Override
    public boolean XmSetDeviceOnvifState(int cameraId, XmRtspSetting param) {
        return sysApi.native_SetDeviceOnvifState(cameraId,param);
    }

    @Override
    public int XmGeTSanWangTongServerIp() {
        return sysApi.native_XmGeTSanWangTongServerIp();
    }

    @Override
    public String XmGetQRCodeStr(XmBindInfo bindInfo) {
        return sysApi.native_getQRCodeStr(   bindInfo   );
    }

    /**
     * Read from the preferences kept by NetConfigManagerImpl. The result is an empty string when
     * the key is missing. It needs appContext.
     */
    @Override
    public String XmGetSolftDecoderModels() {
        return  NetConfigManagerImpl.getPrefs(appContext).getString("__XM_SDK_SolftDecoderModel_LIST_SP", "" );
    }

    @Override
    public void setSurface(Surface surface) {
        sysApi.native_setSurface(surface);
    }

    /**
     * Parses a JSON map stored in the preferences. A missing or empty value gives null, as does a
     * parse that returns null.
     */
    @Override
    public Map<String, String> XmGetPingIpList() {
       String ipListJson= NetConfigManagerImpl.getPrefs(appContext).getString("__XM_SDK_Ping_IP_List", "" );
       if(StringUtil.isNotEmpty(ipListJson)){
           LogUtil.debug("XmSystemTAG","XmGetPingIpList:"+ipListJson);
           Map<String,String> result= ParseUtil.parseJsonMap(ipListJson );
           if(result!=null){
               for(String key:result.keySet()){
                   LogUtil.debug("XmSystemTAG","XmGetPingIpList:"+key+"-"+result.get(key));
               }
           }
           return result;
       }
       return null;
    }

    /**
     * Parses a date stored in the preferences. A missing or empty value gives null.
     */
    @Override
    public Date XmGetPingIpEndTime() {
        String endtime=   NetConfigManagerImpl.getPrefs(appContext).getString("__XM_SDK_Ping_End_Time", "" );
        if(StringUtil.isNotEmpty(endtime)){
            return ParseUtil.parseDate(endtime );
        }
        return null;
    }

    @Override
    public XmIpcIpParamRT XmSetDeviceIPParam(int cameraId, XmIpcIpParamRQ rq) {
        return sysApi.native_SetDeviceIPParam(cameraId,rq );
    }

    @Override
    public String XmGetIPV4DNSWithHostName(String host) {
        return sysApi.native_getIPV4DNSWithHostName(host);
    }

    @Override
    public XmDevParamsFromAp XmGetIpcMacAndDevType(int versionFlag) {
        return  sysApi.native_xmGetIpcMacAndDevType(  versionFlag   );
    }

    @Override
    public boolean XmCheckConnectIPCServer(int serverFlag, int timeout) {
        return sysApi.native_xmCheckConnectIPCServer(    serverFlag  ,timeout );
    }

    @Override
    public XmUserRightABS XmGetUserRightABS() {
        return sysApi.native_xmGetUserRightABS();
    }

    @Override
    public String XmGet4gCameraScretKey(String deviceDesc) {
        return sysApi.native_xmGet4gCameraScretKey(     deviceDesc     );
    }

    @Override
    public String XmAnalysis4GUuid(String mac) {
        return  sysApi.native_xmAnalysis4GUuid(   mac    );
    }

    /**
     * The same version string and code are written to the log when init succeeds.
     */
    @Override
    public String xmGetSDKVersion() {
        return "1.10.2";
    }

    @Override
    public int xmGetSDKVersionCode() {
        return 10;
    }


    /**
     * Registered by xmIotInit. The flag and the notifications change together under the holder
     * lock.
     */
    private class IotDisconnectListener implements XmSysEvent.IotMgrDisconnectListener {

        @Override
        public void onIotMgrDisConnect() {
            LogUtil.debug("123456", "XmOnIotMgrDisConnectListener");
            synchronized (iotHolder.lock) {
                iotHolder.iotLoggedIn = false;
                for (OnXmMgrConnectStateChangeListener l : iotHolder.iotListeners) {
                    l.onChange(iotHolder.iotLoggedIn);
                }
            }
        }
    }

    /**
     * Keeps deviceCache up to date with device events once an init has registered it. All three
     * handlers find devices by camera id, looking in the cache first and then among LAN devices.
     */
    private class DeviceChangeListener implements XmSysEvent.DevAddListener, XmSysEvent.DevDeleteListener, XmSysEvent.DevRenameListener {

        /**
         * A new device takes the current server code and the type its model gives. It is added only if no entry with its id is
         * cached yet, and the device's info manager cache is reset.
         */
        @Override
        public void onDevAdd(XmDevice device) {
            device.setmServerCode(serverCode);
            device.setmDevType(NetConfigManager.getDevTypeId(netConfig.getCameraTypes(), device.getmDevPara()));
            // deviceCache is the lock, the same one findCachedDevice takes. The lookup through
            // xmFindDevice also searches LAN devices, so an id known only from a LAN search is not
            // added either.
            synchronized (deviceCache) {
                XmDevice temp = xmFindDevice(device.getmCameraId());
                if (temp == null) {
                    deviceCache.add(device);
                }
                xmGetInfoManager(device.getmCameraId()).xmResetCacheStates();
            }
        }

        @Override
        public void onDevRename(XmRenameDev dev) {
            // The cached object is renamed in place, so later copies carry the new name. A device
            // known only from a LAN search is renamed there.
            XmDevice temp = findCachedDevice(dev.getCameraId());
            if (temp != null) {
                temp.setmName(dev.getNewName());
            }
        }

        @Override
        public void onDevDelete(int cameraid) {
            // Removes the entry from deviceCache. The camera's per-camera managers are left in
            // place.
            XmDevice temp = findCachedDevice(cameraid);
            if (temp != null) {
                deviceCache.remove(temp);
            }
        }
    }

}
