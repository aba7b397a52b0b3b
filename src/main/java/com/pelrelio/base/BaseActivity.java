/*
 * Base activity that the app's screens extend. It keeps a static list of weak records of every
 * instance's lifecycle state. It also provides a reference-counted loading dialog, which worker
 * threads reach by posting messages to UiMessageHandler. Errors pass through a composite handler
 * chain, and the activity wraps the shared preferences file. Each instance registers a receiver
 * for new-alarm broadcasts; when that instance is on top, the receiver shows device-alarm or
 * battery dialogs, and the device-alarm dialog can open the play screen. Permission results are
 * routed to whichever object last called requestPermission.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrelio.R;
import com.pelrelio.activity.play.V2DevicePlayActivity;
import com.pelrelio.base.errhandler.CommErrHandler;
import com.pelrelio.base.errhandler.CompositeErrHandler;
import com.pelrelio.base.errhandler.DiskSpaceErrHandler;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.base.errhandler.FeatureErrHandler;
import com.pelrelio.base.errhandler.PermissionErrHandler;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.anim.ActivityAnimUtils;
import com.nordaren.utils.log.AppLog;
import com.pelrelio.myutil.permission.PermissionCallback;
import com.pelrelio.myutil.permission.PermissionHelper;
import com.pelrelio.myutil.permission.permissiongen.PermissionGen;
import com.pelrelio.widget.HighLight.HighLight;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.LoadingDialog;
import com.pelrelio.widget.dialog.LoadingDialog.DismissListener;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppUtils;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.ActivityStateListener;
import com.nordaren.utils.handler.LooperHandlerFactory;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Views registered through setClickableById send their clicks to onClick, which passes only the
 * view id to onEvent. onEvent is empty here, so subclasses decide what each id does.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, ActivityStateListener {


    /**
     * Shared by every instance. Each onCreate appends one record, and records whose activity has
     * been garbage collected are pruned while setActivityState or isAnyActivityActive scan the
     * list. No locking is used; the lifecycle callers in this class run on the main thread.
     */
    private static List<ActivityRecord> activityRecords = new ArrayList<ActivityRecord>();
    protected PelrelioApplication app;
    protected IXmSystem xmSystem;
    /**
     * Set to this in onCreate and used by inner classes and callbacks that need the activity as a
     * Context. It stays null until onCreate runs.
     */
    public BaseActivity self;
    protected SharedPreferences prefs;
    protected LoadingDialog loadingDialog;
    /**
     * Set at the start of onDestroy. isReady, dispatchError and showLoadingDialog consult it so no
     * work is done for a destroyed screen.
     */
    protected boolean destroyed = false;
    /**
     * Counts outstanding loading requests. The dialog is shown on the 0→1 step and dismissed only
     * when the count drops from 1. Example: show, show, dismiss leaves the count at 1 with the
     * dialog visible, and a second dismiss closes it.
     */
    private AtomicInteger loadingCount = new AtomicInteger(0);
    /**
     * Keyed by the listener's hashCode. Adding the same listener twice keeps one entry, and two
     * different listeners with equal hash codes replace each other.
     */
    private SparseArray<DismissListener> loadingListeners = new SparseArray<>();
    /**
     * Re-attached as the dialog's dismiss listener on every showLoadingDialog call, so dismissal
     * runs onLoadCancel.
     */
    private LoadCancelListener loadCancelListener = new LoadCancelListener();
    /**
     * The object passed to the latest requestPermission call. Its runtime type picks the
     * PermissionGen overload in onRequestPermissionsResult.
     */
    private Object permissionCaller;
    protected PermissionHelper permissionHelper;

    /**
     * Receives the thread hops from the loading methods and the delayed background check posted by
     * onStop. UiMessageHandler dispatches these by what code.
     */
    protected Handler uiHandler = new UiMessageHandler(this);
    /**
     * Part of ActivityStateListener: true from construction until onDestroy sets destroyed.
     */
    @Override
    public boolean isReady() {
        return !destroyed;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * A static nested class, so it carries no implicit outer reference. The owning activity is
     * handed to WeakHandler and comes back as mRef in handleRefMessage.
     */
    private static class UiMessageHandler extends WeakHandler {

        @Override
        public void handleRefMessage(Object mRef, Message msg) {

            handleMessage((BaseActivity) mRef, msg);
        }

        private UiMessageHandler(BaseActivity owner) {
            super(owner);
        }

        /**
         * Unpacks each message the way its sender packed it. For MSG_SHOW_LOADING, arg2 is the
         * progress text id, obj is the boxed isAddLister flag and arg1 is the hint id, matching
         * showLoadingDialog.
         */
        public void handleMessage(BaseActivity activity, Message msg){
            if (msg.what == MSG_APP_BACKGROUND) {
                // This runs one second after onStop. The broadcast goes out only if the app is
                // still in the background by then, so a quick switch to another of the app's
                // screens normally sends nothing.
                if (AppUtils.isAppInBackground(activity)) {
                    activity.sendAppBackgroundBroadcast();
                }
            }else if(msg.what == MSG_DISMISS_LOADING){
                activity.dismissLoading();
            }else if(msg.what == MSG_SHOW_LOADING){
                activity.showLoadingDialog(msg.arg2,(boolean)msg.obj,msg.arg1);
            }else if(msg.what == MSG_UPDATE_LOADING_PROGRESS){
                activity.updateLoadingProgress(msg.arg1);
            }
        }

    }

    protected Handler looperHandler = null;// 在onDestory销毁
    /**
     * The message codes must stay distinct, since one handler switches on them.
     */
    private static int MSG_APP_BACKGROUND = 1;
    private static int MSG_DISMISS_LOADING = 2;
    private static int MSG_SHOW_LOADING = 3;
    private static int MSG_UPDATE_LOADING_PROGRESS = 4;
    /**
     * Linear scan. When a cleared weak reference is removed, i is decremented so the element that
     * shifts into slot i is not skipped. The scan stops at the first matching record. An activity
     * with no record, such as one whose onCreate never ran, is left untouched.
     */
    private static void setActivityState(BaseActivity activity, int state) {
        for (int i = 0; i < activityRecords.size(); i++) {
            ActivityRecord tmp = activityRecords.get(i);
            if (tmp.activityRef.get() == null) {
                activityRecords.remove(i);
                i--;
            } else if (tmp.activityRef.get() == activity) {
                tmp.state = state;
                return;
            }
        }
    }

    /**
     * Counts an activity as active if it is started, resumed or paused. Created, stopped,
     * destroyed (0) and the initial -1 do not count. Example: one stopped and one resumed activity
     * give true; a single stopped one gives false.
     */
    public static boolean isAnyActivityActive() {
        if (activityRecords.size() == 0) {
            return false;
        }
        for (int i = 0; i < activityRecords.size(); i++) {
            ActivityRecord tmp = activityRecords.get(i);
            if (tmp.activityRef.get() == null) {
                activityRecords.remove(i);
                i--;
            } else if (tmp.state == ActivityRecord.STATE_PAUSED
                    || tmp.state == ActivityRecord.STATE_RESUMED
                    || tmp.state == ActivityRecord.STATE_STARTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        Logger2.log("ActivityLife","ondestory "+getClass().getName());
        destroyed = true;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (looperHandler != null) {
            looperHandler.removeCallbacksAndMessages(null);
            looperHandler.getLooper().quit();
            looperHandler = null;
        }
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The record stays in the list until its weak reference clears, but state 0 makes
        // isAnyActivityActive ignore it at once.
        setActivityState(this, ActivityRecord.STATE_DESTROYED);
        try {
            unregisterReceiver(alarmReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NewAlarmReceiver alarmReceiver;


    /**
     * Every live BaseActivity registers its own copy, and the isActivityOnTop check limits
     * handling to the instance on top. canShowDialog is true only when that instance's class name
     * is exactly V2MainActivity. Type 40 alarms, logged as call alarms, delete the stored record
     * and show the device dialog. Type 44 shows the battery dialog. Any other type, a missing
     * alarm extra or an unknown camera id is ignored.
     */
    private class NewAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("com.xm.NewAlarmAction")) {
                if (AppUtils.isActivityOnTop(BaseActivity.this,BaseActivity.this.getClass())){
                    boolean canShowDialog = BaseActivity.this.getClass().getName().equals("com.pelrelio.activity.main.V2MainActivity");
                    DbXmAlarm alarm = (DbXmAlarm) intent.getSerializableExtra("ActionData");
                    if (alarm!=null) {
                        if (alarm.getAlarmType() == 40){
                            AppLog.log("onReceieve call alarm cameraId:"+alarm.getCameraId());
                            DeviceList deviceList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
                            if (deviceList != null){
                                final DeviceItem item = deviceList.getDeviceByCameraId(alarm.getCameraId());
                                if (item != null){
                                    // The stored alarm row is deleted by record id before the
                                    // dialog appears, whichever button the user then picks.
                                    DbAccessor.getNewAlarmDao(self).deleteByRecord(alarm.getRecordId());
                                    showDeviceAlarmDialog(item, canShowDialog);
                                }
                            }
                        }else if(alarm.getAlarmType() == 44){//电池电量低
                            DeviceList deviceList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
                            if (deviceList != null){
                                final DeviceItem item = deviceList.getDeviceByCameraId(alarm.getCameraId());
                                if (item != null){
                                    showBatteryLowDialog(item, canShowDialog);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED means broadcasts from other apps do not reach this receiver; only
     * broadcasts from within the app's own process do. The receiver is unregistered in onDestroy.
     */
    private void registerAlarmReceiver() {
        alarmReceiver = new NewAlarmReceiver();
        IntentFilter alarmIntent = new IntentFilter("com.xm.NewAlarmAction");

        ContextCompat.registerReceiver(this, alarmReceiver, alarmIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

        // crash action filter, never registered
        new IntentFilter().addAction(AppConstants.ACTION_CRASH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        app = PelrelioApplication.getInstance();
        prefs = getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
        activityRecords.add(new ActivityRecord(this));
        setActivityState(this, ActivityRecord.STATE_CREATED);
        registerAlarmReceiver();
        MessageQueue mQueue = Looper.myQueue();
        mQueue.addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                onIdle();
                return false;
            }
        });
    }

    // 此方法必须要在主线程运行！！！
    protected void onIdle() {

    }

    /**
     * Used for the fallback error toast and the canceling hint. Subclasses may override it to
     * supply a different Context.
     */
    protected Context getActivityContext() {
        return this;
    }

    /**
     * Java runs field initializers before this body, so errorChain already holds its fallback
     * handler when the four handlers are added in this order. app is also assigned again in
     * onCreate.
     */
    public BaseActivity() {
        errorChain.addHandler(new CommErrHandler(this));
        errorChain.addHandler(new PermissionErrHandler(this));
        errorChain.addHandler(new FeatureErrHandler(this));
        errorChain.addHandler(new DiskSpaceErrHandler(this));
        app = PelrelioApplication.getInstance();
        xmSystem = XmSystemImpl.getInstance();
        permissionHelper = new PermissionHelper();
    }

    /**
     * Looks the file up by name each time instead of returning the prefs field, which stays null
     * until onCreate.
     */
    public SharedPreferences getPrefs() {
        return getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE);
    }

    /**
     * Like the other put methods, this uses commit(), which writes to disk synchronously on the
     * calling thread and ignores the returned success flag. prefs must already have been set by
     * onCreate.
     */
    public void putStringPref(String name, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public void putBooleanPref(String name, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public boolean getBooleanPref(String name, boolean default_val) {
        return prefs.getBoolean(name, default_val);
    }

    public void putInt(String name, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public String getStringPref(String name, String default_val) {
        return prefs.getString(name, default_val);
    }

    public int getIntPref(String name, int default_val) {
        return prefs.getInt(name, default_val);
    }

    public void removeKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Needs a focused view for its window token, so it does nothing when nothing has focus.
     * hideSoftInputFromView covers a known input view instead.
     */
    protected void hideSoftInput() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideSoftInputFromView(View inputView){
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(inputView !=null){
            imm.hideSoftInputFromWindow(inputView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Float division gives a 0..1 ratio of the music stream. Example: volume 6 with a maximum of
     * 15 gives 0.4.
     */
    public float getVolumeRatio() {
        AudioManager myAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = myAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolume = myAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume / maxVolume;
    }

    /**
     * The handler passed to the CompositeErrHandler constructor shows a generic unknown-error
     * toast and reports the error as handled by returning true.
     */
    private CompositeErrHandler errorChain = new CompositeErrHandler(new ErrHandler() {
        @Override
        public boolean handle(int errType, int errCode) {
            ToastUtils.show(getActivityContext(), R.string.unkown_err);
            return true;
        }
    });

    public void addErrorHandler(ErrHandler sub) {
        errorChain.addHandler(sub);
    }

    /**
     * The long arguments are narrowed to int, keeping the low 32 bits, so 4294967297L becomes 1.
     * Once the activity is destroyed it returns false without running any handler.
     */
    public boolean dispatchError(long errType, long errCode) {
        if (destroyed) {
            return false;
        }
        return errorChain.handle((int) errType, (int) errCode);
    }

    public ErrHandler getErrorChain() {
        return errorChain;
    }

    /**
     * Meant to be called right after startActivity or finish, so the forward slide applies to that
     * transition.
     */
    public void overrideEnterAnim(){
        ActivityAnimUtils.slideForward(this);
    }

    public void startActivityWithEnterAnim(Class toActivity) {
        startActivityByClass(toActivity);
        overrideEnterAnim();
    }

    public void overrideExitAnim(){
        ActivityAnimUtils.slideBack(this);
    }

    public void startActivityWithExitAnim(Class toActivity) {
        startActivityByClass(toActivity);
        overrideExitAnim();
    }

    /**
     * Uses an explicit Intent with no extras or flags.
     */
    public void startActivityByClass(Class toActivity) {
        Intent intent = new Intent(this, toActivity);
        startActivity(intent);
    }

    public interface ActivityResultListener {
        void onResult(int requesetCode, int resultCode, Intent intent);
    }

    /**
     * Registering a listener also requests the loading dialog with its cancel button enabled,
     * raising loadingCount by one. Each add therefore needs a matching removeLoadingListener,
     * whose dismissLoading lowers the count again.
     */
    public void addLoadingListener(DismissListener dismissListener) {
        AppLog.log("====deviceplayActivity==showLoadingDialog== " + dismissListener.hashCode());
        loadingListeners.put(dismissListener.hashCode(), dismissListener);

        showLoadingDialog(R.string.loading, true, R.string.canceling);
    }

    public void removeLoadingListener(DismissListener dismissListener) {

        AppLog.log("====deviceplayActivity==closeLoadingDialog==　" + dismissListener.hashCode() + " isDestoryed " + destroyed);
        loadingListeners.remove(dismissListener.hashCode());

        dismissLoading();
    }

    /**
     * Triggered both by the cancel button and by loadCancelListener. The hint changes to canceling
     * and the cancel button is hidden only while the dialog is visible and listeners exist. Every
     * registered listener is then told about the dialog. Any exception is swallowed, so a failing
     * listener stops the remaining ones silently.
     */
    private void onLoadCancel() {
        AppLog.log("====deviceplayActivity==onLoadCancel== ");
        try {
            if (loadingDialog != null && loadingDialog.isShowing() && loadingListeners.size() > 0) {
                loadingDialog.setHint(getActivityContext().getString(R.string.canceling));
                loadingDialog.hideCancel();
            }
            for (int i = 0; i < loadingListeners.size(); i++) {
                int key = loadingListeners.keyAt(i);
                // get the object by the key.
                final DismissListener listener = loadingListeners.get(key);
                listener.onDismiss(loadingDialog);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike showLoadingDialog, this adds nothing to loadingCount when a dialog is already
     * visible.
     */
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }else{
            showLoadingDialog(R.string.loading, false, 0);
        }
    }

    /**
     * Off the main thread, the progress id is reposted in arg1 and applied later. On the main
     * thread the hint changes only while a loading request is outstanding.
     */
    public void updateLoadingProgress(int progressId) {
        if ( Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
            Message msg = uiHandler.obtainMessage(MSG_UPDATE_LOADING_PROGRESS);
            msg.arg1 = progressId;
            uiHandler.sendMessage(msg);
            return;
        }
        if (loadingCount.get() > 0 && loadingDialog != null){
            loadingDialog.setHintRes(progressId);
        }
    }

    /**
     * Calls from other threads are reposted with the arguments packed for UiMessageHandler. Only
     * the first outstanding request builds, configures and shows the dialog; later ones just raise
     * the count. The cancel listener is attached only when isAddLister is true.
     * setCancelable(false) keeps back presses from closing the dialog. The count still rises when
     * destroyed blocks show.
     */
    public void showLoadingDialog(int progressId, boolean isAddLister,
                                  int hintResId) {
        if ( Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
            Message msg = uiHandler.obtainMessage(MSG_SHOW_LOADING);
            msg.obj = isAddLister;
            msg.arg1 = hintResId;
            msg.arg2 = progressId;
            uiHandler.sendMessage(msg);
            return;
        }
        try {
            if (loadingCount.get() > 0) {
                loadingCount.addAndGet(1);
                return;
            }else{
                loadingCount.addAndGet(1);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, R.style.style_load_dialog);
                }
                if (isAddLister) {
                    loadingDialog.setCancelListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            onLoadCancel();
                        }
                    });
                }
                loadingDialog.setHintRes(progressId);
                loadingDialog.setCancelable(false);
                if (!destroyed) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.setDismissListener(loadCancelListener);
    }

    /**
     * Off the main thread this reposts itself. A count above 1 is only decremented. Otherwise the
     * count is forced to 0, so an extra call on a count of 0 cannot leave it at -1, and the dialog
     * is dismissed with its cancel button hidden for the next show.
     */
    public void dismissLoading() {

        if ( Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
            uiHandler.sendEmptyMessage(MSG_DISMISS_LOADING);
            return;
        }
        try {
            if (loadingCount.get() > 1) {
                loadingCount.decrementAndGet();
            }else{
                loadingCount.decrementAndGet();
                loadingCount.set(0);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog.hideCancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * state starts at -1 and is set to one of the codes below by setActivityState. The weak
     * reference lets the static list hold activities without keeping them alive.
     */
    public static class ActivityRecord {
        public static int STATE_CREATED = 1;
        public static int STATE_STARTED = 2;
        public static int STATE_RESUMED = 3;
        public static int STATE_PAUSED = 4;
        public static int STATE_STOPPED = 5;
        public static int STATE_DESTROYED = 0;
        int state = -1;
        WeakReference<BaseActivity> activityRef;

        ActivityRecord(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }
    }

    /**
     * Installed on the loading dialog by showLoadingDialog. When the dialog reports a dismissal,
     * cancellation handling runs for all registered listeners.
     */
    public class LoadCancelListener implements DismissListener{

        @Override
        public void onDismiss(LoadingDialog dialog) {
            onLoadCancel();
        }

    }


    /**
     * 创建提示框
     */
    public MessageDialog createDialog(int titleId, int messageId,
                                      String leftText, String rightText,
                                      ConfirmCallback onLeftClick,
                                      CancelCallback onRightClick) {
        // leftText labels the OK button, which uses the confirm callback; rightText labels the
        // cancel button. The dialog cannot be cancelled by back or outside taps, and the caller
        // must show it.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageRes(messageId).setTitleRes(titleId)
                .setCancelButton(rightText, onRightClick)
                .setOkButton(leftText, onLeftClick).setCancelable(false);
        return dialog;
    }

    /**
     * The layout must contain tv_bar_title, or the cast call fails. The back button is routed
     * through onClick to onEvent, whereas setTitleWithBack calls onBackPressed directly.
     */
    protected void setTitleRes(int resId) {
        ((TextView) findViewById(R.id.tv_bar_title)).setText(resId);
        setClickableById(R.id.btn_bar_back);
    }

    protected void setTitleText(String title) {
        ((TextView) findViewById(R.id.tv_bar_title))
                .setText(title);
        setClickableById(R.id.btn_bar_back);
    }

    protected void setTitleWithBack(String title) {
        ((TextView) findViewById(R.id.tv_bar_title))
                .setText(title);
        findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    protected void setTitleResWithBack(int titleId) {
        setTitleWithBack(getString(titleId));
    }

    /**
     * Returns null when the layout has no such view, so callers must check before using the
     * result.
     */
    public View setClickableById(int resId) {
        View v = findViewById(resId);
        if (v == null) {
            return v;
        }
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onBackPressed() {
        finish();
        overrideExitAnim();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onClick(View arg0) {
        onEvent(arg0.getId());
    }

    protected void sendAppBackgroundBroadcast() {
        sendBroadcast(new Intent("appbackground"));
    }

    protected void onEvent(int id) {

    }

    /**
     * Quitting the old looper discards its pending messages before the factory creates a fresh
     * handler. onDestroy clears whichever handler is current.
     */
    public void resetLooperHandler() {
        if (looperHandler != null) {
            looperHandler.getLooper().quit();
        }
        looperHandler = LooperHandlerFactory.create(this);
    }

    public void resetLooperHandlerWithCallback(LooperHandlerFactory.LooperHandlerCallback callback) {
        if (looperHandler != null) {
            looperHandler.getLooper().quit();
        }
        looperHandler = LooperHandlerFactory.create(this, callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setActivityState(this, ActivityRecord.STATE_PAUSED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivityState(this, ActivityRecord.STATE_RESUMED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setActivityState(this, ActivityRecord.STATE_STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHandler.removeMessages(MSG_APP_BACKGROUND);
        uiHandler.sendEmptyMessageDelayed(MSG_APP_BACKGROUND, 1000);
        setActivityState(this, ActivityRecord.STATE_STOPPED);
    }

    HighLight highLight;
    /**
     * Built on first use with fixed styling and reused afterwards, so these settings apply to
     * every later call.
     */
    public HighLight getHighLight() {
        if ( highLight == null){
            (highLight = new HighLight(this))
                    .intercept(true)
                    .shadow(true)
                    .autoRemove(true)
                    .borderLineType(HighLight.BorderLineType.FULL_LINE)
                    .borderWidth(0.5f)
                    .borderColor(getResources().getColor(R.color.color_red));
        }
        return highLight;
    }

    /**
     * Passing false sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; passing true clears both.
     */
    protected void setFullScreen(boolean isFullScreen) {
        if (!isFullScreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Rebuilds the helper if it was cleared, and remembers the caller so the result can be routed
     * back to it.
     */
    public void requestPermission(Object object, PermissionHelper.PermissionType type, int requestCode) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper();
        }
        this.permissionCaller = object;
        permissionHelper.request(object,type,requestCode);
    }

    /**
     * Only PermissionCallback instances are registered with the static PermissionHelper list;
     * other objects are silently ignored, and the same holds for removal.
     */
    public void addPermissionListener(Object object) {
        if (object instanceof PermissionCallback) {
            PermissionHelper.register((PermissionCallback) object);
        }
    }

    public void removePermissionListener(Object object) {
        if (object instanceof PermissionCallback) {
            PermissionHelper.unregister((PermissionCallback) object);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionCaller instanceof Activity) {
            PermissionGen.onRequestPermissionsResult((Activity) permissionCaller,requestCode,
                    permissions,grantResults);
        }else if(permissionCaller instanceof Fragment){
            PermissionGen.onRequestPermissionsResult((Fragment) permissionCaller,requestCode,
                    permissions,grantResults);
        }
        else {
            PermissionGen.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
    }


    /**
     * Wall-clock milliseconds when the battery dialog was last shown; the starting value of 0 lets
     * the first alarm through.
     */
    long lastBatteryDialogTime = 0;
    private MessageDialog deviceDialog;
    private MessageDialog batteryDialog;
    /**
     * A single dialog is reused. Its title, message and OK button are reset on each call. With
     * ishowDg the OK button opens the device through onStationBound; without it, the dialog is
     * acknowledge-only and its cancel button is hidden.
     */
    private void showDeviceAlarmDialog(final DeviceItem item,boolean ishowDg){
        if (deviceDialog == null){
            deviceDialog = new MessageDialog(self);
            deviceDialog.setCancelable(false);
            deviceDialog.setTitle(getString(R.string.device_name)+item.getDevice().getmName());
            if (ishowDg){

                deviceDialog.setMessageRes(R.string.call_request);
                deviceDialog.setOkButton(R.string.record_goto_look, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        onStationBound(item);
                    }
                });
            }else{
                deviceDialog.setMessageRes(R.string.call_request_know);
                deviceDialog.hideCancelButton();
                deviceDialog.setOkButton(R.string.app_msg_ok, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        deviceDialog.dismiss();
                    }
                });
            }
        }else{
            deviceDialog.setTitle(getString(R.string.device_name)+item.getDevice().getmName());
            if (ishowDg){
                deviceDialog.setMessageRes(R.string.call_request);
                deviceDialog.setOkButton(R.string.record_goto_look, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        onStationBound(item);
                    }
                });
            }else{
                deviceDialog.setMessageRes(R.string.call_request_know);
                deviceDialog.hideCancelButton();
                deviceDialog.setOkButton(R.string.app_msg_ok, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        deviceDialog.dismiss();
                    }
                });
            }
        }
        deviceDialog.show();
    }

    /**
     * Throttled to one dialog per 60 s. Example: shown at 0 s, an alarm at 30 s is dropped, and
     * one at 61 s is shown. The time is recorded only after show, and the OK callback does nothing
     * beyond the button press itself.
     */
    private void showBatteryLowDialog(final DeviceItem item,boolean showDg){
        if(!showDg) return;
        if (System.currentTimeMillis() - lastBatteryDialogTime < 60 * 1000) return;
        if (batteryDialog ==null){
            batteryDialog = new MessageDialog(self);
            batteryDialog.setMessageRes(R.string.battery_vol_low);
            batteryDialog.setOkButton(R.string.confirm, new ConfirmCallback() {
                @Override
                public void onConfirm() {

                }
            });
        }
        batteryDialog.setTitle(item.getDevice().getmName());
        batteryDialog.show();
        lastBatteryDialogTime = System.currentTimeMillis();
    }

    /**
     * The camera id is looked up again in the current device list. The online check reads the
     * passed item, while the fresh goToPlay entry is the one launched. Owner type 3 first needs a
     * connection set through xmSystem, with the loading dialog shown while it runs.
     */
    private void onStationBound(DeviceItem item){
        final DeviceList deviceList = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (deviceList == null) return;

        final DeviceItem goToPlay = deviceList.getDeviceByCameraId(item.getDevice().getmCameraId());
        if (goToPlay == null)return;
        AppLog.log("onReceieve call alarm goToPlay:"+goToPlay.isChecked()+"==="+goToPlay.getDevice().getmCameraId());
        if (item.isChecked()){//若相机在线，则进入预览

            if (goToPlay.getDevice().getmOwnerType() == 3) {
                XmDevice device = goToPlay.getDevice();
                XmMgrBaseConnect connect = new XmMgrBaseConnect(2, device.getmIpcIp(), device.getmIpcTcpPort(), device.getmCameraId());
                showLoading();
                // Both callbacks call dismissLoading, which reposts to the main thread if needed,
                // so the loading count stays balanced on either outcome.
                xmSystem.xmSetMgrConnect(connect, new OnXmSimpleListener() {
                    @Override
                    public void onErr(XmErrInfo err) {
                        dismissLoading();
                        ToastUtils.show(self, R.string.communication_failed);
                    }

                    @Override
                    public void onSuc() {
                        dismissLoading();
                        startPlayActivity(goToPlay);
                    }
                });
            }else{
                startPlayActivity(goToPlay);
            }
        }else {
            ToastUtils.show(this,R.string.camera_is_not_online);
        }
    }

    /**
     * The camera id goes into the extras under "ID", followed by the forward slide.
     */
    private void startPlayActivity(DeviceItem goToPlay){
        Intent intent = new Intent(this,
                V2DevicePlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ID", goToPlay.getDevice().getmCameraId());
        intent.putExtras(bundle);
        startActivity(intent);
        overrideEnterAnim();
    }

    /**
     * Holds one listener; setResultListener replaces any earlier one.
     */
    ActivityResultListener resultListener;

    public void setResultListener(ActivityResultListener listener){
        this.resultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null){
            resultListener.onResult(requestCode,resultCode,data);
        }
    }
}
