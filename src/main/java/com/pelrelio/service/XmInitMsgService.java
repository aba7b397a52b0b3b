/*
 * Starts the core system once per service instance from saved country and server codes, and
 * retries on failure. onStartCommand runs initSystem only when AppUtils.isInProcess reports the
 * package's process, and only if neither this service's flag nor the system reports prior
 * initialisation. initSystem reads the codes from preferences, asks the system to map the country
 * to a server code and caches that answer, then starts an InitTimer that calls the matching xmInit
 * variant. InitTimer is also the listener for that call: success finishes the init log and starts
 * IoT init, while each error runs the timer again.
 */
package com.pelrelio.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.pelrelio.base.BaseService;
import com.nordaren.utils.log.AppLog;
import com.xm.logger_lib.LogParam;
import com.xm.logger_lib.LogManager;
import com.xm.logger_lib.LogType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.Logger2;
import com.nordaren.utils.timer.RepeatTimer;

public class XmInitMsgService extends BaseService  {
    private IXmSystem xmSystem;
    /**
     * Stops a second start command from repeating initSystem; xmSystem.isInited also skips it when
     * the system was initialised another way.
     */
    private boolean initialized = false;
    private SharedPreferences prefs;
    private InitTimer initTimer;

    @Override
    public void onCreate() {
        super.onCreate();

        xmSystem = XmSystemImpl.getInstance();
        // Same preference file that XmLogUploadService reads the country from.
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.e("OnLog", "----XmInitMsgService----onStart----------");
        AppLog.log("===XmInitMsgService started====");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.d("AAAAAAAAAA", "===XmInitMsgService===1" );
        AppLog.log("==XmInitMsgService----onStartCommand----------" + AppUtils.isInProcess(this, getPackageName()) + " " + getPackageName() + " " + initialized);
        if (AppUtils.isInProcess(this, getPackageName())) {
            Logger2.d("AAAAAAAAAA", "===XmInitMsgService===2" );
            AppLog.log("==XmInitMsgService isInProcess" );
            if (!initialized && !xmSystem.isInited()) {
                Logger2.d("AAAAAAAAAA", "===XmInitMsgService===3" );
                //初始化日志
                LogManager.startLog(LogType.Init);
                initSystem();
                // Set right after initSystem returns rather than on success; retrying is left to
                // InitTimer.
                initialized = true;
            }
        }
        Logger2.d("AAAAAAAAAA", "===XmInitMsgService===4" );
        return super.onStartCommand(intent, flags, startId);
    }

    private void initSystem() {
        String locationCountry = prefs.getString("keyCountryPolitical", "");
        String curCountry = prefs.getString("curkeyCountryPolitical", "");
        String countrypolitial = locationCountry;
        // A non-empty curkeyCountryPolitical overrides keyCountryPolitical: stored values "A" and
        // "B" give "B", while "A" and "" give "A".
        if (!curCountry.equals("")) {
            countrypolitial = curCountry;
        }
        Logger2.d("beginXmSysInit", "locationCountryCode:" + locationCountry + ", curCountryCode:" + curCountry + ", countrypolitial:" + countrypolitial);
        final String servercodeCached = prefs.getString("keyServerCodeDev", "");
        Logger2.d("AAAAAAAAAA", "countrypolitial:" + countrypolitial + ", servercodeCached:" + servercodeCached);
        AppLog.logFormat("==XmInitMsgService beginXmSysInit lastCountry:{} devServercode:{}", new Object[]{countrypolitial, servercodeCached});



        if (!TextUtils.isEmpty(countrypolitial)) {
            // Final copy so the anonymous listener can build the preference key when the callback
            // runs.
            final String countryCode = countrypolitial;
            // Runs independently of the timer below; on success the server code is cached under
            // keycountry2servecode plus the country, and errors are ignored.
            xmSystem.xmParseCountryCodeToServerCode(this, countrypolitial, new OnXmListener() {
                @Override
                public void onSuc(Object o) {
                    saveServerCode((String)o);
                }

                public void saveServerCode(String serverCode) {
                    // commit writes synchronously on whichever thread delivers the callback.
                    prefs.edit().putString("keycountry2servecode" + countryCode, serverCode).commit();
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {

                }
            });
        }


        // A cached server code is used even when the country is empty; InitTimer.doInTask then
        // returns without initialising.
        if (!TextUtils.isEmpty(servercodeCached)) {
            Logger2.d("AAAAAAAAAA", "===beginXmSysInit===2" );
            //有缓存的设备服务器码，用它初始化
            LogManager.updateLog(LogType.Init, new LogParam("lastlocation", countrypolitial));
            initTimer = new InitTimer(countrypolitial, servercodeCached);
            initTimer.start();
        } else {
            Logger2.d("AAAAAAAAAA", "===beginXmSysInit===3" );
            //没有设备服务器码，只用国家码初始化
            if (!TextUtils.isEmpty(countrypolitial)) {
                LogManager.updateLog(LogType.Init, new LogParam("lastlocation", countrypolitial));
                initTimer = new InitTimer(countrypolitial, "");
                initTimer.start();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Runs the init call on a RepeatTimer and is its own result listener, so an error can
     * reschedule the same task.
     */
    private class InitTimer extends RepeatTimer implements OnXmSimpleListener {

        private String countryCode;
        private String serverCode;
        private boolean initDone = false;

        InitTimer(String countrypolitial, String mservercode) {
            super(false);
            countryCode = countrypolitial;
            serverCode = mservercode;
        }

        void start() {
            // The first run is scheduled with 100, and retries below use 500; both values are
            // handed to RepeatTimer.start.
            start(100);
        }

        @Override
        public void doInTask() {
            Logger2.d("AAAAAAAAAA", "=====InitTimer=====  doInTask1");
            // With an empty country there is no init call and no callback, so no retry is
            // scheduled either.
            if (TextUtils.isEmpty(countryCode)) {
                return;
            }

            Logger2.d("AAAAAAAAAA", "=====InitTimer=====  doInTask2");
            AppLog.log("==XmInitMsgService beginInit==");
            // Without a server code only the country is passed; otherwise both go to
            // xmInitWithServerCodeAndCountryCode, with this timer as the listener.
            if (TextUtils.isEmpty(serverCode)) {
                Logger2.d("AAAAAAAAAA", "=====InitTimer=====  doInTask3");
                xmSystem.xmInit(getApplicationContext(), countryCode, this);
            } else {
                Logger2.d("AAAAAAAAAA", "=====InitTimer=====  doInTask4");
                xmSystem.xmInitWithServerCodeAndCountryCode(getApplicationContext(), serverCode, countryCode, this);
            }

            AppLog.log("==XmInitMsgService endInit==");
        }

        @Override
        public void onSuc() {
            //记录初始化日志
            LogManager.finishLog(LogType.Init, true, new LogParam[]{new LogParam("initend", "")});
            // An IoT init error reschedules this timer, so doInTask runs again and repeats the
            // main init as well.
            XmSystemImpl.getInstance().xmIotInit(getApplicationContext(), "", new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    if (!initDone) {
                        start(500);
                    }
                    XmSystemImpl.getSystemInstance().getLoggerConfig().log("iot init onErr");
                }

                @Override
                public void onSuc() {
                    Logger2.d("12345", "iot init");
                }
            });
        }

        @Override
        public void onErr(XmErrInfo xmErrInfo) {
            //记录出错原因
            LogManager.updateLog(LogType.Init, new LogParam("errcode", xmErrInfo.errCode + ""));
            // While initDone is false, each failure schedules another run with 500, with no limit
            // on attempts.
            if (!initDone) {
                start(500);
            }
        }
    }
}
