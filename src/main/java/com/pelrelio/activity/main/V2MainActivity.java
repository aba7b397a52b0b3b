/*
 * Runs the app's main screen: a four-tab host for the device list, photos, alarms and the user
 * center, plus the shared device monitor that most other methods read through MonitorFactory under
 * "TAG_DEV_MONITOR". onCreate checks the account, asks for storage and location permissions, may
 * show an upgrade dialog, registers receivers and listeners, builds the tabs, and then loads the
 * device list either from the server or from the local copy. Once a monitor is registered, posted
 * UI work refreshes the alarm dot and the camera list and checks for a pending alarm dialog. Alarm
 * broadcasts and the "xgpush" value in the "INTENT_KEY_PUSH" preferences steer the user to the
 * alarm tab. A logout event sends the user back to the login screen, and two back presses in a row
 * leave the app.
 */
package com.pelrelio.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.login.V2SpalshActivity;
import com.pelrelio.activity.main.devicelist.DeviceListFragment;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.AppConstants;
import com.pelrelio.base.LoginStateListener;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.LanDeviceMonitor;
import com.pelrelio.monitor.LanMonitor;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.monitor.ObservableMonitor;
import com.pelrelio.myutil.CommonUtils;
import com.pelrelio.myutil.SystemUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.myutil.prefs.PrefsUtils;
import com.pelrelio.myutil.prefs2.AlarmPrefs;
import com.pelrelio.myutil.prefs2.LoginPrefs;
import com.pelrelio.netconfig.NetConfig;
import com.pelrelio.netconfig.NetConfigManager;
import com.pelrelio.push2.FcmRegistrar;
import com.pelrelio.service.XmMgrServerConnectService;
import com.pelrelio.widget.count.AlarmCountIv;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.tabfragment.PwFragmentTabHost;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmUserRightABS;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.SoundPlayer;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.timer.RepeatTimer;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_v2_main)
public class V2MainActivity extends MgrConnectFocusActivity implements ActionCallback, INewAlarmDao.OnDataDeletedListener, PermissionCallback {

    /**
     * Built once on the first device call, then reused; each later showDeviceAlarmDialog replaces
     * its title and OK action with the new device's.
     */
    private MessageDialog deviceCallDialog;
    /**
     * Created in onCreate before the upgrade check starts, because the upgrade callback and
     * relocateCountry post their results to it as message codes 0 to 3.
     */
    private DialogHandler messageHandler;
    /**
     * Static and replaced by a new dialog on every registerListeners call; the earlier dialog is
     * not dismissed here.
     */
    private static MessageDialog loginAgainDialog;
    /**
     * Set only while the indicator for tab 2 is built in createTabIndicator, so this stays null
     * until setupTabs has run; hideAlarmCount checks for that.
     */
    private AlarmCountIv alarmCountView;
    /**
     * Same lifecycle as alarmCountView; showAlarmPoint and hideAlarmPoint ignore calls while it is
     * null.
     */
    private ImageView alarmPointView;
    /**
     * Holds whichever upgrade or message dialog showDialogByType built last; a cancel or OK on
     * those dialogs resets it to null.
     */
    private MessageDialog upgradeDialog;
    private LocationChangeReceiver locationReceiver;
    /**
     * Assigned only when the alarm tab is selected and its fragment implements AlarmCallback, so
     * alarm updates are not forwarded until the user has opened that tab once.
     */
    private AlarmCallback alarmFragment;

    /**
     * ActionCallback hook: any trigger simply re-evaluates the alarm dot from the per-camera
     * flags.
     */
    @Override
    public void onTriggered() {
        refreshAlarmState();
    }

    /**
     * Permission results only reach the log; nothing in this class acts on whether storage or
     * location was granted.
     */
    @Override
    public void onResult(boolean granted, int requestCode) {
        LogUtil.debug("AAAAAEEEEE", "requestCode:" + requestCode + ", havePermission:" + granted);
    }

    /**
     * Reacts to the in-app "LOCATION_CHANGE_ACTION" broadcast by showing the re-login dialog
     * through registerListeners.
     */
    private class LocationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LOCATION_CHANGE_ACTION")) {
                registerListeners();
            }
        }
    }

    private NewAlarmReceiver newAlarmReceiver;

    /**
     * Handles "com.xm.NewAlarmAction" broadcasts, whose alarm record comes in the "ActionData"
     * extra.
     */
    private class NewAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.xm.NewAlarmAction")) {
                DbXmAlarm alarm = (DbXmAlarm) intent.getSerializableExtra("ActionData");
                if (alarm == null) {
                    return;
                }
                // The dot is refreshed before the device lookup, so it is updated even when the
                // alarm's camera is unknown; the sound and the fragment update below only happen
                // for cameras in the current device list.
                refreshAlarmState();
                DeviceList mon = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
                if (mon == null)
                    return;
                DeviceItem item = mon.getDeviceByCameraId(alarm.getCameraId());
                if (item == null)//警报设备不在设备里
                    return;
                playAlarmSound();
                if (alarmFragment != null) {
                    // The true flag comes with the alarm itself, while checkPushNotice calls the
                    // same hook with false and null.
                    alarmFragment.onAlarmUpdated(true, alarm);
                }
            }
        }
    }

    private XmAlarmReceiver xmAlarmReceiver;

    /**
     * Refreshes the tab host each time the activity finishes resuming, after onResume has run
     * checkPushNotice.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        LogUtil.debug("AAAAAEEEEE", "======onPostResume=====");
        tabHost.refresh();
    }

    /**
     * Handles "com.xm.XmAlarmAction" by moving the user to the alarm tab.
     */
    private class XmAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.xm.XmAlarmAction")) {
                if (tabHost != null) {
                    // Posting delays the tab switch until the handler runs it, where the
                    // saved-state check below can decline it.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stopped (in the background): no tab change now; onResume's checkPushNotice does it.
                            if (getSupportFragmentManager().isStateSaved()) return;
                            // The push flag is cleared before the switch so that checkPushNotice
                            // on the next onResume does not switch tabs a second time and call the
                            // fragment again.
                            getSharedPreferences("INTENT_KEY_PUSH",
                                    MODE_PRIVATE).edit().putString("xgpush", null).commit();
                            tabHost.setCurrentTab(2);
                            updateTabIcons(2);
                            refreshAlarmState();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        AppLog.log("V2MainActivity ===onCreate==");
        super.onCreate(bundle);
        // Must stay first: the rest of onCreate, setupTabs and loadDeviceList call
        // xmGetCurAccount() without null checks.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        String language = xmSystem.xmGetUserLoginCountry();
        // When no login country is stored, the network config is built for "CN".
        if(TextUtils.isEmpty(language)){
            language = "CN";
        }
        languageHelper = NetConfigManager.getInstance(this, language);
        if (!isAccountLoggedIn()) {
            LogUtil.info("MainLifeIp", "---onCreate gotoSplashActivity----");
            gotoSplash();
            return;
        }
        if (bundle != null) {
            restoreState(bundle);
        }

        // The listener is added before either request, so both results reach onResult.
        addPermissionListener(this);
        if (!PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.Storage)) {
            requestPermission(this, PermissionHelper.PermissionType.Storage, 109);
        }

        // Local accounts on Android 8.1 or later need location: without the permission it is
        // requested with code 104; with it but GPS switched off, the GPS guide dialog is posted so
        // it shows only after onCreate has returned.
        if (xmSystem.xmGetCurAccount().isLocal() &&
                SystemUtils.isAndroid8_1OrLater()) {
            if (!PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.Location)) {
                requestPermission(this, PermissionHelper.PermissionType.Location_wifi, 104);
            } else {
                if (SystemUtils.isAndroid8_1OrLater() && !SystemUtils.isGpsEnabled(this)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadCancel();
                        }
                    });
                }
            }
        }
        // The handler must exist before checkAppUpgradeInfo, because the callback posts its dialog
        // request to it.
        messageHandler = new DialogHandler(this);
        // The app's upgrade notes: a dialog unless the user chose "not remind again" (UPGRADE_APP).
        if (!getBooleanPref("UPGRADE_APP", false)) {
            languageHelper.checkAppUpgradeInfo(new NetConfig.UpgradeCallback() {
                @Override
                public void onResult(boolean needChange, String title, String content) {
                    if (needChange) {
                        DialogInfo info = new DialogInfo();
                        info.title = title;
                        info.message = content;
                        // An empty content picks code 1, the generic upgrade_tip dialog that
                        // ignores the title; otherwise code 0 shows the server's title and text.
                        // Either way the dialog is built in DialogHandler, not inside the
                        // callback.
                        messageHandler.obtainMessage(TextUtils.isEmpty(content) ? 1 : 0, info).sendToTarget();
                    }
                }

                @Override
                public void onError() {
                }
            });
        }
        // Fills tabHost and the other injected views; setupTabs below depends on it.
        ViewUtils.inject(this);
        // Needed before registerReceivers, which registers this activity as the DAO's delete
        // listener.
        newAlarmDao = DbAccessor.getNewAlarmDao(this);
        // Today's bounds are computed once per onCreate and later limit the alarm queries in
        // checkAlarmFromPush.
        initAlarmTimeRange();
        registerReceivers();
        // Started here and stopped in onDestroy, so its lifetime follows this activity.
        startService(new Intent(this, XmMgrServerConnectService.class));
        setupTabs();
        checkPushNotice();
        // The beep is loaded here so playAlarmSound can play it, and it is released in onDestroy.
        SoundPlayer.load(getActivityContext(), R.raw.alarmbeep);
        // The file scan runs on a plain background thread so that disk work stays off the UI
        // thread; it only reads and writes files and a preference.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteDemoCaptures();
            }
        }).start();
        // Any path without a saved "DevList", including a fresh start, loads the device list from
        // scratch.
        if(bundle != null){
            List<DeviceItem> list = (ArrayList<DeviceItem>)bundle.getSerializable("DevList");
            if(list != null){
                //恢复状态时，设备监视器还在就只刷新列表，否则重新加载
                DeviceList monitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
                if(monitor == null) {
                    loadDeviceList();
                }else{
                    refreshCameraList();
                }
            }else{
                loadDeviceList();
            }
        }else{
            loadDeviceList();
        }
    }

    /**
     * Pauses LAN searching while the screen is not in front; only a LanDeviceMonitor is affected,
     * and nothing in this class resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ObservableMonitor mon = MonitorFactory.get("TAG_DEV_MONITOR");
        if (mon instanceof LanDeviceMonitor) {
            LanDeviceMonitor lanMonitor = (LanDeviceMonitor) mon;
            lanMonitor.pauseSearch();
        }
    }

    /**
     * 删除Demo设备的截图，只执行一次
     */
    private void deleteDemoCaptures() {
        // The done flag is written only after every folder has been scanned; an exception or a
        // missing Capture folder leaves it false, so the scan runs again on the next launch.
        if(getBooleanPref("deletedemoshakeptz", false)){
            return;
        }
        String path = PathUtil.getRootPath() + File.separator + "HDIPC360/Capture/";
        File parent;
        try{
            parent = new File(path);
            if(!parent.exists())
                return;
            File[] files = parent.listFiles();
            // In each subfolder of the Capture folder, three fixed per-camera image files are
            // deleted if present; plain files at that level are skipped.
            for(int i=0; i< files.length; i++){
                if(files[i].isDirectory()){
                    File one = new File(files[i].getPath() + "/533725/533725.jpg");
                    if(one.exists())
                        one.delete();
                    one = new File(files[i].getPath() + "/535391/535391.jpg");
                    if(one.exists())
                        one.delete();
                    one = new File(files[i].getPath() + "/535394/535394.jpg");
                    if(one.exists())
                        one.delete();
                }
            }
            putBooleanPref("deletedemoshakeptz", true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations, service start and sound load, in that order.
        super.onDestroy();
        unregisterReceivers();
        stopService(new Intent(this, XmMgrServerConnectService.class));
        AppLog.log("AirkissBindActivity destroy destoryMonitor");
        SoundPlayer.release(R.raw.alarmbeep, null);
    }

    /**
     * Only tests whether an account object exists; no login state on the server is checked.
     */
    private boolean isAccountLoggedIn() {
        return xmSystem.xmGetCurAccount() != null;
    }

    /**
     * Opens the splash screen and closes this one, so back does not return here.
     */
    private void gotoSplash() {
        startActivityWithEnterAnim(V2SpalshActivity.class);
        finish();
    }

    /**
     * The first three DialogHandler message codes map to these in order: 0 is DIALOG_SHOWWEB_YES,
     * 1 is DIALOG_SHOWWEB_NO, 2 is DIALOG_SHOWMSG.
     */
    public enum DialogType {
        DIALOG_SHOWWEB_YES,
        DIALOG_SHOWWEB_NO,
        DIALOG_SHOWMSG
    }

    /**
     * Carries a dialog's title and text from the upgrade callback to showDialogByType through
     * Message.obj.
     */
    private class DialogInfo {

        String title;
        String message;

    }

    /**
     * Network config for the login country, set in onCreate and used here for the app upgrade
     * check.
     */
    private NetConfig languageHelper;
    private boolean loadFlag = false;
    /**
     * Tab tags are turned back into indices by TabChangeListener with Integer.decode, so each tag
     * must stay the decimal text of its position.
     */
    private final String[] tabTags = {"0", "1", "2", "3"};
    /**
     * Indexed by tab position; updateTabIcons draws every tab with these and marks the selected
     * one with a tint color instead of a different image.
     */
    private final int[] iconsOff = {R.drawable.mycamera_off, R.drawable.ablum_off
            , R.drawable.alarm_off, R.drawable.setting_off};
    private final int[] iconsOn = {R.drawable.mycamera_on, R.drawable.ablum_on
            , R.drawable.alarm_on, R.drawable.setting_on};
    private final int[] tabTitles = {R.string.my_camera, R.string.ablum, R.string.alarm, R.string.setting};
    @ViewInject(android.R.id.tabhost)
    private PwFragmentTabHost tabHost;
    private TabWidget tabWidget;
    private INewAlarmDao newAlarmDao;

    /**
     * The fragments are given the realtabcontent container, and tab positions 0 to 3 must match
     * the tag, icon and title arrays. A local account hides only the indicators for alarms and the
     * user center.
     */
    private void setupTabs() {
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabWidget = tabHost.getTabWidget();
        tabHost.addTab(tabHost.newTabSpec(tabTags[0]).setIndicator(createTabIndicator(0)), DeviceListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTags[1]).setIndicator(createTabIndicator(1)), PhotoListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTags[2]).setIndicator(createTabIndicator(2)), AlarmFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(tabTags[3]).setIndicator(createTabIndicator(3)), UserCenterFragment.class, null);
        tabHost.setOnTabChangedListener(new TabChangeListener());

        tabHost.setCurrentTab(0);
        updateTabIcons(0);
        if(xmSystem.xmGetCurAccount().isLocal()){
            tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);
            tabHost.getTabWidget().getChildAt(3).setVisibility(View.GONE);//当为local时设置不可见
        }
    }

    /**
     * Counts failed server fetches across calls; it goes back to zero only when the retries run
     * out.
     */
    private int retryCount = 0;

    /**
     * load deviceList from server and save local
     */
    private void loadDeviceListFromServer(final int lastModifyTime) {
        // Local accounts register a LanMonitor with no network call. Otherwise the server list is
        // fetched, and on success lastModifyTime is stored as this user's "ABS_LAST_MODIFY_TIME",
        // the value loadDeviceList compares against next time.
        showLoading();
        XmAccount acc = xmSystem.xmGetCurAccount();
        if(acc == null) {
            AppLog.log("V2mainActivity getDeviceListFromServer acc == null");
            dismissLoading();
            gotoSplash();
            return;
        }
        if(acc.isLocal()){
            dismissLoading();
            LogUtil.debug("V2MainActivityTAG", "local login add new XmLanDeviceMonitor");
            MonitorFactory.register("TAG_DEV_MONITOR", new LanMonitor(getActivityContext()));
        }else{
            xmSystem.xmGetDeviceListParall(new OnXmListener() {
                @Override
                public void onSuc(Object object) {
                    List<XmDevice> devs = (List<XmDevice>) object;
                    dismissLoading();
                        // The list is saved locally first, so a later launch with an unchanged
                        // modify time can rebuild the monitor from it in loadDeviceListFromLocal.
                        DeviceMonitor.saveDeviceListLocal(self, devs);
                        //Shared preference存取modify time
                        PrefsUtils.putLong(self, "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername(), lastModifyTime);
                        List<DeviceItem> items = DeviceMonitor.buildDeviceList(getActivityContext(), devs);
                        DeviceMonitor mon = new DeviceMonitor(items, getActivityContext());
                        MonitorFactory.register("TAG_DEV_MONITOR", mon);
                        AppLog.log("-----V2mainActivity xmGetDeviceList onSuc build devs:"+devs.size() + " lastTime:" + lastModifyTime);
                    // Fragment refresh and alarm dialogs are posted to uiHandler rather than run
                    // inside the network callback.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshAlarmState();
                            refreshCameraList();
                            checkAlarmFromPush();
                        }
                    });
                }

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    AppLog.log("-----V2mainActivity xmGetDeviceList onErr build :" + xmErrInfo.errCode
                        + ", count:" + retryCount);
                    // Example: the first error runs at count 0 and calls loadDeviceList again, the
                    // second at count 1 does the same, and the third at count 2 gives up. That
                    // makes at most three attempts, and each retry chooses again between the
                    // server and the local list.
                    if (retryCount < 2) {
                        loadDeviceList();
                        retryCount++;
                    } else {
                        retryCount = 0;
                        dismissLoading();
                        // An empty monitor is registered so that later lookups for the alarm dot,
                        // alarm broadcasts and saved state find a monitor instead of null.
                        DeviceMonitor mon = new DeviceMonitor(new ArrayList<DeviceItem>(), getActivityContext());
                        MonitorFactory.register("TAG_DEV_MONITOR", mon);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshAlarmState();
                                refreshCameraList();
                                checkAlarmFromPush();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * build deviceList from local store
     */
    private void loadDeviceListFromLocal() {
        // A null result means nothing was saved before, and that case falls through to an empty
        // monitor below.
        final List<XmDevice> devs = DeviceMonitor.loadDeviceListLocal(self);
        if (devs != null) {
            List<DeviceItem> items = DeviceMonitor.buildDeviceList(getActivityContext(), devs);
            DeviceMonitor mon = new DeviceMonitor(items, getActivityContext());
            MonitorFactory.register("TAG_DEV_MONITOR", mon);
            AppLog.log("-----xmGetDeviceList onSuc build ");
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshAlarmState();
                    refreshCameraList();
                    checkAlarmFromPush();
                }
            });
        } else {//本地没有保存的列表，只能建一个空的
            AppLog.log("getDeviceListFromLocal is null ----- BuildMonitorStub ");
            DeviceMonitor mon = new DeviceMonitor(new ArrayList<DeviceItem>(), getActivityContext());
            MonitorFactory.register("TAG_DEV_MONITOR", mon);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshAlarmState();
                    refreshCameraList();
                    checkAlarmFromPush();
                }
            });
        }
    }

    private void loadDeviceList() {
        XmAccount acc = xmSystem.xmGetCurAccount();
        // Local accounts always go to loadDeviceListFromServer with time 0, which registers the
        // LAN monitor without a fetch.
        if(acc != null && acc.isLocal()) {
            loadDeviceListFromServer(0);
            return;
        }
        XmUserRightABS abs = xmSystem.XmGetUserRightABS();
        // Without the user-rights object there is no server time to compare, so the saved list is
        // used.
        if (abs == null) {
            AppLog.log("V2mainActivity getDeviceList abs==null");
            loadDeviceListFromLocal();
            return;
        }
        //上次更新时间
        long localTime = PrefsUtils.getLong(self, "ABS_LAST_MODIFY_TIME" + xmSystem.xmGetCurAccount().getmUsername());
        AppLog.log("V2MainActivity localTime:" + localTime + ", XmUserRightABS time:" + abs.getLast_modify_time());
        // Example: a server time of 0 with a saved -1 fetches from the server and stores 0; on a
        // later launch the saved 0 is no longer -1, so the local list is used.
        if (abs.getLast_modify_time() == 0) {
            if (localTime == -1)//本地没有记录，从服务器拉列表
                loadDeviceListFromServer(abs.getLast_modify_time());
            else {//本地最新
                loadDeviceListFromLocal();
            }
        } else {
            // Both values are compared as numbers; for example a server time of 1700 against a
            // saved 1650 fetches again, while equal times, or a saved value that is newer, reuse
            // the local list.
            if (abs.getLast_modify_time() > localTime) {//有更新，从服务器拉列表
                loadDeviceListFromServer(abs.getLast_modify_time());
            } else {//版本相同从本地拉
                loadDeviceListFromLocal();
            }
        }
    }

    /**
     * Called after each monitor registration so that the device list fragment re-reads the
     * monitor; the empty catch covers the case where the tab 0 fragment is not created yet.
     */
    private void refreshCameraList(){
        try {//tab0可能为空
            final DeviceListFragment frag = (DeviceListFragment) tabHost.findFragmentByTag(tabTags[0]);
            frag.refreshDevices();
        }catch (Exception e){

        }
    }

    /**
     * Start and end of today as returned by CommonUtils.getTodayBounds; it stays null if parsing
     * fails, and checkAlarmFromPush checks for that before using it.
     */
    private long[] alarmTimeRange;
    private void initAlarmTimeRange(){
        try {
            //今天的时间起始和结束时间
            alarmTimeRange = CommonUtils.getTodayBounds();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tears down both monitors straight away in the callback, then posts the UI work: auto-login
     * off, the saved password cleared, and LoginActivity opened with EXTRA_LOGGED_OUT before this
     * screen closes.
     */
    private XmSysEvent.LogoutedListener logoutedListener = new XmSysEvent.LogoutedListener() {
        @Override
        public void onLogouted(String s, String s1) {
            // stop the user's monitor
            MonitorFactory.destroy("TAG_DEV_MONITOR");
            MonitorFactory.destroy("TAG_Media_MONITOR");

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info("ActivityLife", "--------relocate---onLogouted---------");
                    SharedPreferences preferences = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
                    LoginPrefs.setAutoLogin(self, false);
                    clearSavedAccountPassword(preferences);
                    Intent intent = new Intent();
                    intent.setClass(V2MainActivity.this, LoginActivity.class);
                    intent.putExtra(AppConstants.EXTRA_LOGGED_OUT,true);
                    startActivity(intent);
                    finish();
                    overrideExitAnim();
                }
            });
        }
    };


    /**
     * All three receivers are registered as not exported, so they react to this app's broadcasts
     * only. The logout listener and the DAO delete listener are also added here;
     * unregisterReceivers removes each of them.
     */
    private void registerReceivers() {
        locationReceiver = new LocationChangeReceiver();
        newAlarmReceiver = new NewAlarmReceiver();
        xmAlarmReceiver = new XmAlarmReceiver();

        IntentFilter filter1 = new IntentFilter("LOCATION_CHANGE_ACTION");
        ContextCompat.registerReceiver(this, locationReceiver, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter2 = new IntentFilter("com.xm.NewAlarmAction");
        ContextCompat.registerReceiver(this, newAlarmReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter filter3 = new IntentFilter("com.xm.XmAlarmAction");
        ContextCompat.registerReceiver(this, xmAlarmReceiver, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);

        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutedListener);
        newAlarmDao.registerOnDataDeleteListener(this);
    }

    /**
     * The null checks cover onCreate returning before registerReceivers ran; most removals are
     * wrapped so that one failure does not skip the rest.
     */
    private void unregisterReceivers() {
        if (newAlarmReceiver != null)
            try {
                this.unregisterReceiver(newAlarmReceiver);
            } catch (Exception e) {
            }
        if (locationReceiver != null)
            try {
                this.unregisterReceiver(locationReceiver);
            } catch (Exception e) {
            }
        if (xmAlarmReceiver != null) {
            this.unregisterReceiver(xmAlarmReceiver);
            try {
                this.unregisterReceiver(xmAlarmReceiver);
            } catch (Exception e) {
            }
        }

        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutedListener);
        } catch (Exception e) {
        }
        if (newAlarmDao != null) {
            newAlarmDao.unregisterOnDataDeleteListener(this);
        }
    }

    private void restoreState(Bundle bundle) {
    }

    /**
     * Deleting new-alarm rows can change which cameras count as having news, so the dot is
     * recomputed.
     */
    @Override
    public void onNewAlarmDbDeleted(int i) {
        refreshAlarmState();
    }

    private class TabChangeListener implements TabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            // Turns the tag back into its position, e.g. "2" gives the alarm tab.
            final int index = Integer.decode(tabId);
            updateTabIcons(index);
            if (index == 2) {
                // The click listener is installed each time the alarm tab is selected: a tap from
                // another tab switches to it, and a tap while it is already shown hides the count
                // badge.
                tabWidget.getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tabHost.getCurrentTab() != index) {
                            tabHost.setCurrentTab(index);
                            updateTabIcons(index);
                        } else {
                            hideAlarmCount();
                        }
                    }
                });
                // The fragment is only looked up here, because the tab host creates it the first
                // time the tab is shown.
                Fragment fragment = tabHost.findFragmentByTag(tabTags[2]);
                if (fragment != null) {
                    if (fragment instanceof AlarmCallback) {
                        alarmFragment = (AlarmCallback) fragment;
                    }
                }

                // Opening the alarm tab clears every camera's new-alarm flag and then hides the
                // dot.
                markAlarmsRead();
            }
        }
    }

    /**
     * Clear the account password data in the database
     */
    private void clearSavedAccountPassword(SharedPreferences prefs) {
        IAccountDao dao = DbAccessor.getAccountDao(V2MainActivity.this);
        // The account name is read from the given preferences under KEY_ACCOUNT; if no name or no
        // matching account row is found, nothing is changed.
        DbXmAccount account = dao.queryByName(prefs.getString(AppConstants.KEY_ACCOUNT, null));
        if (account != null) {
            account.setPassword("");
            dao.updateAccount(account);
        }
    }

    /**
     * Every tab gets its off icon; the selected index is tinted color_other_icon_primary and all
     * others grey, and an index outside 0 to 3 leaves every tab grey.
     */
    private void updateTabIcons(int selectedTabIndex) {
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View v = tabHost.getTabWidget().getChildAt(i);

            ImageView imageView = (ImageView) v.findViewById(R.id.tab_item_img);
            TextView textView = (TextView) v.findViewById(R.id.tab_item_name);

            imageView.setImageResource(iconsOff[i]);

            if (i == selectedTabIndex) {
                imageView.setColorFilter(getResources().getColor(R.color.color_other_icon_primary));
                textView.setTextColor(getResources().getColor(R.color.color_other_icon_primary));

            } else {
                imageView.setColorFilter(getResources().getColor(R.color.color_primary_grey));
                textView.setTextColor(getResources().getColor(R.color.color_primary_grey));
            }
        }
    }

    private View createTabIndicator(int pageIndex) {
        View indicator = LayoutInflater.from(V2MainActivity.this).inflate(R.layout.v2_main_tab_item, null);
        ImageView imageView = (ImageView) indicator.findViewById(R.id.tab_item_img);
        TextView textView = (TextView) indicator.findViewById(R.id.tab_item_name);
        // Only the alarm tab's indicator owns the count badge and the dot. refreshAlarmState
        // returns early at this point if no monitor is registered yet, since loadDeviceList runs
        // after setupTabs.
        if (pageIndex == 2) {
            alarmCountView = (AlarmCountIv) indicator.findViewById(R.id.tab_item_count);
            alarmPointView = (ImageView) indicator.findViewById(R.id.vAlarmPoint);
            refreshAlarmState();
        }
        imageView.setImageResource(iconsOff[pageIndex]);
        textView.setText(tabTitles[pageIndex]);
        return indicator;
    }

    /**
     * The dot is the only alarm indicator updated here; the count badge is only hidden, by
     * hideAlarmCount.
     */
    private void refreshAlarmState() {
        updateAlarmPointVisibility();
    }

    private void hideAlarmCount() {
        if (alarmCountView == null)
            return;
        if (alarmCountView.getVisibility() == View.VISIBLE) {
            alarmCountView.setVisibility(View.GONE);
        }
    }

    /**
     * The dot is shown if any listed camera has its AlarmPrefs new flag set. Example: with three
     * cameras of which only the second is flagged, the loop stops at the second and shows the dot.
     * With no monitor or no list, the dot is left as it is.
     */
    private void updateAlarmPointVisibility() {
        DeviceList mon = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (mon == null) {
            return;
        }
        List<DeviceItem> items = mon.getDevices();
        if (items == null) {
            return;
        }
        
        boolean hasAlarm = false;
        for(DeviceItem r : items) {
            int cameraId = r.getDevice().getmCameraId();
            if(AlarmPrefs.hasNew(self, cameraId)) {
                hasAlarm = true;
                break;
            }
        }
        if(hasAlarm) {
            showAlarmPoint();
        } else {
            hideAlarmPoint();
        }
    }

    /**
     * Clears the flag for every camera in the current list, then recomputes, which hides the dot
     * unless a flag is set again in between.
     */
    private void markAlarmsRead() {
        DeviceList mon = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (mon == null) {
            return;
        }
        List<DeviceItem> items = mon.getDevices();
        if (items == null) {
            return;
        }
        for(DeviceItem r : items) {
            int cameraId = r.getDevice().getmCameraId();
            AlarmPrefs.clearHasNew(self, cameraId);
        }
        updateAlarmPointVisibility();
    }
    
    private void hideAlarmPoint() {
        // Posted with runOnUiThread because callers include broadcast receivers and network
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alarmPointView != null) {
                    alarmPointView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showAlarmPoint() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alarmPointView != null) {
                    alarmPointView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private MessageDialog gpsGuideDialog = null;


    /**
     * Only cameras in the current monitor get a dialog. The dialog cannot be cancelled, and its OK
     * action opens playback through onStationBound for the device captured at this call.
     */
    private void showDeviceAlarmDialog(final int cameraId) {
        DeviceList mon = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (mon == null)
            return;
        final DeviceItem item = mon.getDeviceByCameraId(cameraId);
        if (item == null){
            return;
        }
        if (deviceCallDialog == null) {
            deviceCallDialog = new MessageDialog(this);
            deviceCallDialog.setCancelable(false);
            deviceCallDialog.setTitle(getString(R.string.device_name) + item.getDevice().getmName());
            deviceCallDialog.setMessageRes(R.string.call_request);
            deviceCallDialog.setOkButton(R.string.record_goto_look, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    onStationBound(item);
                }
            });
        }else{
            deviceCallDialog.setTitle(getString(R.string.device_name) + item.getDevice().getmName());
            deviceCallDialog.setOkButton(R.string.record_goto_look, new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    onStationBound(item);
                }
            });
        }
        deviceCallDialog.show();
    }

    private void onStationBound(final DeviceItem item){
        // Devices with owner type 3 first need a management connection to their IPC address and
        // TCP port; playback starts only if that succeeds, and a failure shows
        // communication_failed.
        if(item.getDevice().getmOwnerType() == 3){
            XmDevice device = item.getDevice();
            XmMgrBaseConnect xmMgrBaseConnect = new XmMgrBaseConnect(2, device.getmIpcIp()
                    , device.getmIpcTcpPort(), device.getmCameraId());
            showLoading();
            xmSystem.xmSetMgrConnect(xmMgrBaseConnect, new OnXmSimpleListener() {
                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    dismissLoading();
                    ToastUtils.show(V2MainActivity.this, R.string.communication_failed);
                }

                @Override
                public void onSuc() {
                    dismissLoading();
                    startPlayActivity(item);
                }

            });
        }else {
            startPlayActivity(item);
        }
    }

    /**
     * The player receives only the camera id, under the "ID" key.
     */
    private void startPlayActivity(DeviceItem item) {
        Intent intent = new Intent(this, V2DevicePlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ID", item.getDevice().getmCameraId());
        intent.putExtras(bundle);
        startActivity(intent);
        overrideEnterAnim();
    }

    /**
     * Relocates to the country saved under "keyCountryPolitical"; on success, message 3 reopens
     * the login screen. If the call returns false, the spinner is dismissed at once.
     */
    private void relocateCountry() {
        showLoading();
        String name = getStringPref("keyCountryPolitical", "");
        if (!xmSystem.xmReLocateCountry(name, new OnXmListener() {
            @Override
            public void onErr(XmErrInfo xmErrInfo) {
                dispatchError(xmErrInfo.errId, xmErrInfo.errCode);
                dismissLoading();
            }

            @Override
            public void onSuc(Object o) {
                onRelocated((String)o);
            }

            private void onRelocated(final String countryCode) {
                dismissLoading();
                messageHandler.sendEmptyMessage(3);//3为重跳登陆页面
            }


        })) {
            dismissLoading();
        }
    }

    /**
     * Despite its name, shows the non-cancelable re-login dialog; confirming stores NeedReLogin as
     * true and starts relocateCountry.
     */
    public void registerListeners() {
        loginAgainDialog = new MessageDialog(this);
        loginAgainDialog.setCancelable(false);
        loginAgainDialog.setTitleRes(R.string.dialog_title).setMessageRes(R.string.position_change_remind_add).setOkButton(R.string.login_again, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                putBooleanPref("NeedReLogin", true);
                relocateCountry();
                getStringPref("keyServerCodeDev", "");
            }
        });
        loginAgainDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Saves the current device list as "DevList", which onCreate reads back to decide between
        // refreshing the list and reloading it; the cast needs getDevices to return an ArrayList.
        DeviceList mon = (DeviceList)MonitorFactory.get("TAG_DEV_MONITOR");
        if(mon != null) {
            ArrayList<DeviceItem> list = (ArrayList<DeviceItem>)mon.getDevices();
            bundle.putSerializable("DevList", list);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestart() {
        LogUtil.debug("V2MainActivity", "===onRestart===");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The push flag is checked on every resume, which covers alarm broadcasts that came while
        // the screen was stopped.
        super.onResume();
        LogUtil.debug("AAAAAEEEEE", "=====onResume=====");
        checkPushNotice();
    }

    /**
     * Acts only when the stored value is exactly "xgpush" and the tab host exists: it switches to
     * the alarm tab, clears the value, and calls the fragment with false and null if one has been
     * captured.
     */
    private void checkPushNotice() {
        AppLog.log("checkFromNotic xgpush:" + getSharedPreferences("INTENT_KEY_PUSH", MODE_PRIVATE).getString("xgpush", ""));
        if (getSharedPreferences("INTENT_KEY_PUSH", MODE_PRIVATE).getString("xgpush", "").equals("xgpush")) {
            if (tabHost != null) {
                tabHost.setCurrentTab(2);
                updateTabIcons(2);
                getSharedPreferences("INTENT_KEY_PUSH", MODE_PRIVATE).edit().putString("xgpush", null).commit();
                if(alarmFragment != null) {
                    alarmFragment.onAlarmUpdated(false, null);
                }
            }
        }
    }

    private void checkAlarmFromPush() {
        // A stored value of "call" shows the device call dialog for app.getCurrentType() and
        // clears the value. Any other value checks today's alarms in the database instead.
        if (getSharedPreferences("INTENT_KEY_PUSH", MODE_PRIVATE).getString("xgpush", "").equals("call")) {
            getSharedPreferences("INTENT_KEY_PUSH", MODE_PRIVATE).edit().putString("xgpush", null).commit();
            showDeviceAlarmDialog(app.getCurrentType());
        } else {
            XmAccount account = xmSystem.xmGetCurAccount();
                if(account != null && alarmTimeRange != null &&  alarmTimeRange.length >= 2) {
                    IAlarmDao alarmDao = DbAccessor.getAlarmDao(self);
                    INewAlarmDao newAlarmDao = DbAccessor.getNewAlarmDao(self);
                    // The long day bounds are cast to int to match the DAO queries; 40 is passed
                    // through as the alarm type filter.
                    List<DbXmAlarm> alarms = alarmDao.queryByTimeAndType(
                            account.getmUserId(), (int)alarmTimeRange[0], (int)alarmTimeRange[1], 40);
                    List<DbXmNewAlarm> alarmViews = newAlarmDao.queryAllByTime(account.getmUserId(), (int)alarmTimeRange[0], (int)alarmTimeRange[1]);
                    if (alarms != null && alarms.size() > 0) {
                        if (alarmViews != null && alarmViews.size() > 0) {
                            List<Integer> recordIds = new ArrayList<>();
                            for(DbXmNewAlarm r : alarmViews) {
                                recordIds.add(r.getRecordId());
                            }
                            // Only the first alarm returned is checked. Example: if its record id
                            // is 17 and today's new rows hold ids 12 and 17, today's new rows are
                            // deleted and that camera's dialog opens; with only 12, nothing
                            // happens.
                            DbXmAlarm alarm = alarms.get(0);
                            if (recordIds.contains(alarm.getRecordId())) {
                                newAlarmDao.deleteByTime(account.getmUserId(), (int)alarmTimeRange[0], (int)alarmTimeRange[1]);
                                int cameraId = alarm.getCameraId();
                                showDeviceAlarmDialog(cameraId);
                            }
                        }
                    }
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1001 comes from openLocationSettings. If GPS is still off when the user returns,
        // the location permission dialog follows.
        if (requestCode == 1001 && SystemUtils.isAndroid8_1OrLater() && !SystemUtils.isGpsEnabled(this)) {//从设置返回后GPS仍未开启
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showWifiPermissionDialog();
                }
            });
        }
    }

    /**
     * DIALOG_SHOWWEB_NO never reads ui, which is why the handler passes null for it. Both upgrade
     * variants store "UPGRADE_APP" on "not remind again", and onCreate reads that to skip future
     * checks.
     */
    public void showDialogByType(DialogType type, DialogInfo ui) {
        switch (type) {
            case DIALOG_SHOWWEB_YES:
                upgradeDialog = new MessageDialog(this);
                upgradeDialog.setMessageText(ui.message)
                        .setTitleText(ui.title)
                        .setOkButton(getResources().getString(R.string.goto_upgrade), new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                gotoUpgrade();
                            }
                        }).setCancelButton(getResources().getString(R.string.not_remind_again), new CancelCallback() {
                    @Override
                    public void onCancel() {
                        upgradeDialog = null;
                        putBooleanPref("UPGRADE_APP", true);
                    }
                });
                upgradeDialog.show();
                break;
            case DIALOG_SHOWWEB_NO:
                upgradeDialog = new MessageDialog(this);
                upgradeDialog.setMessageRes(R.string.upgrade_tip).setOkButton(getResources().getString(R.string.goto_upgrade), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        gotoUpgrade();
                    }
                }).setCancelButton(getResources().getString(R.string.not_remind_again), new CancelCallback() {
                    @Override
                    public void onCancel() {
                        upgradeDialog = null;
                        putBooleanPref("UPGRADE_APP", true);
                    }
                });
                upgradeDialog.show();
                break;
            case DIALOG_SHOWMSG:
                upgradeDialog = new MessageDialog(this);
                upgradeDialog.setMessageText(ui.message).setTitleText(ui.title).setOkButton(getResources().getString(R.string.app_msg_ok), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        upgradeDialog = null;
                    }
                }).hideCancelButton();
                upgradeDialog.show();
                break;
        }
    }

    /**
     * True during the 2.5 second window after the first back press; exitTimer's timeout sets it
     * back to false.
     */
    private boolean exitPending = false;

    RepeatTimer exitTimer = new RepeatTimer(false) {
        @Override
        public void onTimeout() {
            exitPending = false;
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // First press: a toast, and the window is armed after stopping any running timer. Example:
        // presses at 0 s and 1.8 s leave the app, but a second press at 3 s only arms the window
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitPending) {
                boolean support = FcmRegistrar.getInstance().checkPlayServices(this);
                AppLog.log("Pw Support Gcm:" + support);
                boolean isTokenTypeGcm;
                try {
                    // Any exception here, such as a missing account, counts as a token type other
                    // than 1.
                    isTokenTypeGcm = xmSystem.xmGetCurAccount().getmTokenType() == 1;
                } catch (Exception e) {
                    isTokenTypeGcm = false;
                }
                // A full logout and app exit happens only when checkPlayServices passes and the
                // token type is not 1; otherwise the task moves to the background with the session
                // kept.
                if (support && !isTokenTypeGcm) {
                    // Set before xmLogout, so the flag is already in place when the logout runs.
                    LoginStateListener.setNotifyOnLogout(false);
                    xmSystem.xmLogout();
                    xmSystem.xmIotLogout();
                    app.exitApp();
                } else {
                    moveTaskToBack(true);
                }
            } else {
                ToastUtils.show(this, getResources().getString(R.string.exit_warn));

                exitPending = true;
                exitTimer.stop();
                exitTimer.start(2500L, false);
            }
            return true;
        } else {
            // Key-ups other than back are also reported as handled, so none of them reaches the
            // default handling.
            return true;
        }
    }

    private void gotoUpgrade() {
        Intent intent = new Intent(this, ActivityAbout.class);
        // The about screen receives "Upgrade_FROM_MAIN" set to 1 when opened from the upgrade
        // dialog.
        intent.putExtra("Upgrade_FROM_MAIN", 1);

        startActivity(intent);
        overrideEnterAnim();
    }


    /**
     * Holds the activity weakly, so queued dialog messages do not keep a finished activity alive;
     * codes 0 to 2 pick a dialog type and 3 goes to login.
     */
    private static class DialogHandler extends WeakHandler<V2MainActivity> {

        DialogHandler(V2MainActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(V2MainActivity mainActivity, Message msg) {
            switch (msg.what) {
                case 0:
                    mainActivity.showDialogByType(V2MainActivity.DialogType.DIALOG_SHOWWEB_YES, (V2MainActivity.DialogInfo) msg.obj);
                    break;
                case 1:
                    mainActivity.showDialogByType(V2MainActivity.DialogType.DIALOG_SHOWWEB_NO, null);
                    break;
                case 2:
                    mainActivity.showDialogByType(V2MainActivity.DialogType.DIALOG_SHOWMSG, (V2MainActivity.DialogInfo) msg.obj);
                    break;
                case 3://退出直接登陆页面
                    mainActivity.startActivity(new Intent(mainActivity, LoginActivity.class));
                    mainActivity.overrideExitAnim();
                    mainActivity.finish();
                    break;
            }
        }
    }

    private void playAlarmSound() {
        // Plays only when the device is not muted and "sound_play_switch" is on, which counts as
        // on when unset; 500 is passed to SoundPlayer unchanged.
        if (!AppUtils.isMuted(getActivityContext())) {
            boolean needBeep = prefs.getBoolean("sound_play_switch", true);
            if (needBeep) {
                SoundPlayer.play(R.raw.alarmbeep, 500, null);

            }
        }

    }

    public void onLoadCancel() {
        // Returns early while a guide dialog is showing, so the repeated triggers from onCreate
        // and focus changes do not stack dialogs.
        if(gpsGuideDialog != null && gpsGuideDialog.isShowing()){
            return;
        }
        LogUtil.debug("AAAAAEEEEE", "===showOpenGPSGuideDialog===");
        gpsGuideDialog = new MessageDialog(this);
        gpsGuideDialog.setCancelable(false);
        gpsGuideDialog.setTitleRes(R.string.dialog_title).setMessageRes(R.string.open_gps_tips)
                .setOkButton(R.string.go_to_settings, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // GPS is checked again at tap time, so settings open only if it is still
                        // off; the result arrives in onActivityResult with code 1001.
                        if (SystemUtils.isAndroid8_1OrLater() && !SystemUtils.isGpsEnabled(V2MainActivity.this)){
                            openLocationSettings();
                        }
                        gpsGuideDialog.dismiss();
                    }
                }).setCancelButton(R.string.cancel, new CancelCallback() {
                    @Override
                    public void onCancel() {
                        gpsGuideDialog.dismiss();
                        // Cancelling the guide leads to the location permission dialog, whose only
                        // button logs out.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showWifiPermissionDialog();
                            }
                        });
                    }
                });
        gpsGuideDialog.show();
    }

    private void openLocationSettings(){
        if (SystemUtils.isAndroid8_1OrLater() && !SystemUtils.isGpsEnabled(this)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1001);
        }
    }

    private MessageDialog locationPermissionDialog = null;
    /**
     * Has just one button: it clears gpsGuideShown and starts logoutForAccountSwitch.
     */
    public void showWifiPermissionDialog() {
        locationPermissionDialog = new MessageDialog(this);
        locationPermissionDialog.setCancelable(false);
        locationPermissionDialog.setTitleRes(R.string.dialog_title)
                .setMessageRes(R.string.get_wifissid_need_location_permission_fail)
                .hideCancelButton()
                .setOkButton(R.string.confirm, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        locationPermissionDialog.dismiss();
                        gpsGuideShown = false;
                        logoutForAccountSwitch();
                    }
                });
        locationPermissionDialog.show();
    }

    private void logoutForAccountSwitch() {
        showLoading();
        // Runs on a new thread: it first registers a push token with an empty value for the user
        // and token type, then logs out of both sessions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final XmAccount account = xmSystem.xmGetCurAccount();
                if(account != null) {
                    String name = account.getmUsername();
                    xmSystem.XmSetPushToken(new XmParamPushToken(name, account.getmTokenType(), ""));
                    xmSystem.xmLogout();
                    xmSystem.xmIotLogout();
                    overrideExitAnim();
                }
            }
        }).start();
    }

    /**
     * Set whenever the window loses focus, and cleared only by the permission dialog's OK. While
     * it is set, every regained focus checks GPS again.
     */
    private boolean gpsGuideShown = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(!hasFocus){
            gpsGuideShown = true;
        }

        // Example: a local user on Android 8.1 or later opens settings, leaves GPS off and comes
        // back; focus returns with the flag set, so the guide dialog appears again.
        if (gpsGuideShown && hasFocus) {//回到前台
            XmAccount account = xmSystem.xmGetCurAccount();
            if(account != null && account.isLocal() && SystemUtils.isAndroid8_1OrLater()) {
                if (!SystemUtils.isGpsEnabled(this)){
                    onLoadCancel();
                }
            }
        }
    }

}
