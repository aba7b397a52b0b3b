/*
 * Application class that sets up app-wide services at process start and holds shared state reached
 * through getInstance. attachBaseContext saves the base context and installs the crash handler;
 * onCreate then publishes the instance and sets up notification channels, logging and the SDK.
 * When isInProcess holds, initSdk registers listeners with the SDK event distributor, starts an
 * alarm thread and wires the login and push helpers. SDK alarms flow from AppEventListener to
 * handleAlarm, which stores them on the alarm thread and broadcasts them. Login, reconnect and
 * session fields are plain setters and getters shared across screens.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StrictMode;

import com.pelrelio.R;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.log.DbLogWriter;
import com.pelrelio.myutil.notification.NotificationChannels;
import com.pelrelio.myutil.prefs2.AlarmPrefs;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.service.XmPersistentMsgDealService;
import com.xm.logger_lib.LogManager;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.log2.LogSink;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.Logger2;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class PelrelioApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before that, including during attachBaseContext.
     */
    private static PelrelioApplication instance;
    private Handler mainHandler;
    private PushRegistrar pushRegistrar;
    private LoginStateListener loginListener;
    private String sessionId;
    private String deviceId;
    private String currentUser;
    /**
     * Static base context saved in attachBaseContext, which Android runs before onCreate, so
     * onCreate and initSdk can use it.
     */
    private static Context appContext;


    public PelrelioApplication() {
        mainHandler = new Handler(Looper.getMainLooper());
        nativeCrashListener = new NativeCrashLogger();
        appEventListener = new AppEventListener();
        initLock = new Semaphore(1);
    }

    public static PelrelioApplication getInstance() {
        return instance;
    }

    public void exitApp() {
        // Ends the VM at once; no activity or service lifecycle callbacks run first.
        System.exit(0);
    }


    private AppEventListener appEventListener;
    private NativeCrashLogger nativeCrashListener;
    private List<Activity> activities;
    private Semaphore initLock;

    @Override
    public void onCreate() {
        super.onCreate();
        activities = new ArrayList<>();
        instance = this;
        NotificationChannels.createChannels(getApplicationContext());
        ToastUtils.setDefaultLayout(R.layout.toast_default);
        Logger2.setDebug(false);
        PathUtil.init(appContext);
        LogManager.addAppender(new DbLogWriter(appContext));
        initSdk();
        // On API 24 and later an empty VM policy replaces the default one, so no VM-level
        // StrictMode checks, including file-URI exposure, stay active.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    public void initSdk() {
        // Setup happens only when AppUtils.isInProcess returns true for the package name;
        // otherwise no listener is registered, and alarmThread and alarmHandler stay null.
        if (AppUtils.isInProcess(appContext, getPackageName())) {
            Logger2.log("bugly", "@onCreate" + " isInProcess=" );
            String applogPath = PathUtil.getLogDir() + File.separator + "applog.log";
            String nordarenLogPath = PathUtil.getLogDir() + File.separator + "nordaren.log";
            AppLog.init(applogPath, "PwLog", true);
            IXmSystem system = XmSystemImpl.getInstance();
            system.xmGetLoggerConfiger().setTag(nordarenLogPath).setSink(new LogSink() {
                @Override
                public void write(String msg) {
                    // SDK log lines need no extra handling here
                }
            });
            system.xmGetSysEventDistributor().registerOnAlarmListener(appEventListener);

            // Alarm storage runs on this single background thread, so alarms are written one at a
            // time in the order they were posted, and database work stays off the main thread.
            alarmThread = new HandlerThread("AlarmHandleThread");
            alarmThread.start();
            alarmHandler = new Handler(alarmThread.getLooper());

            system.xmGetSysEventDistributor().registerOnInitedListener(new XmSysEvent.InitedListener() {
                @Override
                public void onInited() {
                    // Once the SDK reports it is initialized, the persistent message service is
                    // started with the saved base context.
                    appContext.startService(new Intent(appContext, XmPersistentMsgDealService.class));
                }
            });
            system.xmGetSysEventDistributor().registerOnLoginedListener(appEventListener);
            system.xmGetSysEventDistributor().registerOnPswModifyListener(appEventListener);
            system.xmGetSysEventDistributor().registerOnLogoutedListener(appEventListener);
            // Both helpers register themselves for login and logout events alongside
            // appEventListener; the push registrar stays reachable through getPushRegistrar.
            loginListener = new LoginStateListener(appContext);
            pushRegistrar = new PushRegistrar(appContext);
            loginListener.registerListeners();
            pushRegistrar.registerListeners();
            system.xmGetSysEventDistributor().registerOnInitedListener(appEventListener);
            system.xmGetSysEventDistributor().registerOnNativeCrashListener(nativeCrashListener);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = base;
        if (AppUtils.isInProcess(base, getPackageName())) {
            initProcess();
        }
        // Runs in every process, unlike initProcess.
        installCrashHandler();
    }

    private void installCrashHandler() {
        CrashHandler handler = new CrashHandler();
        // Uncaught exceptions on any thread, including those that escape the nested loop below,
        // end in CrashHandler, which logs them and exits.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The nested loop processes all later main-thread messages inside this try, so
                    // an exception thrown by any of them is caught here and sent to the crash
                    // handler rather than unwinding the outer loop.
                    Looper.loop();
                } catch (Throwable e) {
                    e.printStackTrace();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    HandlerThread alarmThread;
    Handler alarmHandler;

    public void initProcess() {
        AppUtils.isInProcess(appContext, getPackageName());
    }

    public PushRegistrar getPushRegistrar() {
        return pushRegistrar;
    }


    public void handleAlarm(XmAlarm xmAlarm) {

        // Posting needs alarmHandler, which initSdk creates only when isInProcess holds; otherwise
        // this throws NullPointerException.
        alarmHandler.post(new Runnable() {
            @Override
            public void run() {
                // For type 40, the alarm's camera id is stored through setCurrentType.
                if (xmAlarm.getmAlarmType() == 40) {
                    getInstance().setCurrentType(xmAlarm.getmCameraId());
                    AppLog.log("service onAlarm:" + xmAlarm.getmCameraId());
                }
                DbXmAlarm dbXmAlarm = new DbXmAlarm();
                dbXmAlarm.setAlarmCode(xmAlarm.getmAlarmCode());
                dbXmAlarm.setAlarmMode(xmAlarm.getmAlarmMode());
                dbXmAlarm.setAlarmType(xmAlarm.getmAlarmType());
                dbXmAlarm.setBeginTime(xmAlarm.getmBeginTime());
                dbXmAlarm.setEndTime(xmAlarm.getmEndTime());
                dbXmAlarm.setCameraId(xmAlarm.getmCameraId());
                dbXmAlarm.setCcid(xmAlarm.getmCcid());
                dbXmAlarm.setClientId(xmAlarm.getmClientId());
                dbXmAlarm.setDeviceId(xmAlarm.getmDeviceId());
                dbXmAlarm.setRecordId(xmAlarm.getmRecordId());
                dbXmAlarm.setTfState(xmAlarm.getmTfState());

                // The new-alarm row reuses the client id as its user id and copies the camera,
                // time span and record id.
                DbXmNewAlarm dbXmnewAlarm = new DbXmNewAlarm();
                dbXmnewAlarm.setUserId(dbXmAlarm.getClientId());
                dbXmnewAlarm.setCameraId(dbXmAlarm.getCameraId());
                dbXmnewAlarm.setBeginTime(dbXmAlarm.getBeginTime());
                dbXmnewAlarm.setEndTime(dbXmAlarm.getEndTime());
                dbXmnewAlarm.setRecordId(dbXmAlarm.getRecordId());

                IAlarmDao alarmDao = DbAccessor.getAlarmDao(appContext);
                INewAlarmDao newAlarmDao = DbAccessor.getNewAlarmDao(appContext);
                // Type 44 is never written to either table, but it still marks the camera as
                // having news and is broadcast. Every other type goes into the alarm table, and
                // type 40 also goes into the new-alarm table unless a row with the same record id
                // exists. Example: two type-40 alarms sharing a record id give two alarm rows but
                // one new-alarm row.
                if (xmAlarm.getmAlarmType() != 44) {

                    alarmDao.insert(dbXmAlarm);

                    if (xmAlarm.getmAlarmType() == 40) {
                        List<DbXmNewAlarm> tmp = newAlarmDao.queryByRecord(dbXmnewAlarm.getRecordId());
                        if (tmp == null || tmp.isEmpty()) {
                            newAlarmDao.insert(dbXmnewAlarm);
                        }
                    }
                }
                AlarmPrefs.setHasNew(appContext, xmAlarm.getmCameraId());
                // Receivers get the DbXmAlarm under ActionData; it is filled even for type 44,
                // though that type was not stored.
                Intent intent = new Intent("com.xm.NewAlarmAction");
                intent.putExtra("ActionData", dbXmAlarm);
                sendBroadcast(intent);
            }
        });
    }

    public String getCurrentUser() {
        return currentUser;
    }

    private class AppEventListener implements XmSysEvent.AlarmListener,
            XmSysEvent.InitedListener,
            XmSysEvent.LoginedListener,
            XmSysEvent.LogoutedListener,
            XmSysEvent.PswModifyListener {
        @Override
        public void onInited() {
        }

        @Override
        public void onPswModified(String state) {
        }

        @Override
        public void onLogined(String cause, String errMsg) {
            // The SDK's second login argument, named errMsg, is kept as the current user.
            currentUser = errMsg;
        }

        @Override
        public void onLogouted(String cause, String errMsg) {
            Logger2.log("ActivityLife", "--------relocate---onLogouted---1------" + errMsg);
        }

        @Override
        public void onAlarm(XmAlarm xmAlarm) {
            handleAlarm(xmAlarm);
        }
    }

    /**
     * Records SDK native-crash messages to both Logger2 and AppLog; unlike CrashHandler, it does
     * not exit.
     */
    public class NativeCrashLogger implements XmSysEvent.NativeCrashListener {

        @Override
        public void onNativeCrash(String msg) {
            Logger2.log("Crash", "----" + msg);
            AppLog.log("--native crash catch--", msg);
        }
    }

    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The stack trace is rendered into a string so it can go into one AppLog entry with
            // the SDK level and device model.
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            AppLog.log("---exception---{}", "user is:" +
                            "version code is " +
                            android.os.Build.VERSION.SDK_INT + "\n" +
                            "Model is " +
                            android.os.Build.MODEL + "\n" +
                            writer.toString()
            );
            e.printStackTrace();
            // Exits after logging; the exception is not passed on to any earlier default handler.
            exitApp();
        }

    }

    /**
     * Holds a camera id, set by handleAlarm for type-40 alarms.
     */
    private int currentType;
    private boolean loggedIn;
    private String userName;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }

    public int getCurrentType() {
        return currentType;
    }

    // A camera reset from its settings is bound again in reconnect mode: the bind screens read these.
    private boolean reconnectMode;
    private String reconnectUuid;

    public void setResetMode(boolean reconnectMode) {
        this.reconnectMode = reconnectMode;
    }

    public boolean isReconnectMode() {
        return reconnectMode;
    }

    public void setResetUuid(String reconnectUuid) {
        this.reconnectUuid = reconnectUuid;
    }

    public String getReconnectUuid() {
        return reconnectUuid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Starts a new, unpooled thread on each call; there is no queueing or limit.
     */
    public void runInBackground(Runnable runnable) {
        Thread t = new Thread(runnable);
        t.start();
    }


}
