/*
 * Builds the account settings screen. Once the view exists it copies the owned devices into a
 * local list, labels the log-out button by account kind and hides rows that do not apply to local
 * accounts. It then routes each row tap through onClick, either to another screen or to the
 * country, cache-clearing or logout actions. The current account from xmSystem is checked first,
 * and without one the host activity is finished before any view is looked up. Logout runs on a new
 * thread and cache clearing on ThreadPoolHolder. The delete-account screen is started with request
 * code 101, and a result of 1001 from it also leads to logout.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.login.ResetPswHaveLoginActivity;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityAppSetting;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.more.ActivityWebview;
import com.pelrelio.activity.more.DeleteAccountExplainActivity;
import com.pelrelio.activity.navigation.Navigator;
import com.pelrelio.activity.request.LocationParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.base.FeatureFlags;
import com.pelrelio.biz.cloud.CloudStoreUtil;
import com.pelrelio.model.DeviceItem;
import com.pelrelio.monitor.DeviceList;
import com.pelrelio.monitor.MonitorFactory;
import com.pelrelio.myutil.path.PathUtil;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmParamPushToken;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.ThreadPoolHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserCenterFragment extends BaseFragment {
    private LinearLayout appSettingLayout,modifyPswLayout;
    private LinearLayout  aboutLayout,choiseCountryLayout;
    private LinearLayout voiceAccessLayout;
    /**
     * Replaced by a new MessageDialog on every call to showCountryDialog.
     */
    private MessageDialog dialog;

    /**
     * Stays null until ViewUtils.inject runs in onViewCreated, so it can only be used after that
     * call.
     */
    @ViewInject(R.id.v2_tv_title)
    private TextView title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_v2_user_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later step, including isDemoOrLocal, calls methods on the current account, so
        // binding stops here when there is none.
        if(xmSystem.xmGetCurAccount()==null){
            activity.finish();
            return;
        }

        // Adds one DeviceInfo for each device whose owner type is 0, copying its name and camera
        // id and using the DeviceItem's checked flag as online. With no monitor registered under
        // the tag, the list stays empty.
        deviceItems = new ArrayList<>();
        devMonitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if(devMonitor!=null) {
            ArrayList<DeviceItem> deviceItems1 = (ArrayList<DeviceItem>) devMonitor.getDevices();
            for (DeviceItem deviceItem : deviceItems1) {
                if (deviceItem.getDevice().getmOwnerType() == 0) {
                    DeviceInfo deviceItem1 = new DeviceInfo();
                    deviceItem1.setName(deviceItem.getDevice().getmName());
                    deviceItem1.setCameraId(deviceItem.getDevice().getmCameraId());
                    deviceItem1.setOnline(deviceItem.isChecked());
                    deviceItems.add(deviceItem1);
                }
            }
        }
        // Must run before the next line, because title is only assigned by this injection.
        ViewUtils.inject(this, view);
        title.setText(R.string.app_setting);
        Button clearButton=(Button)findView(R.id.btn_log_out);
        // Demo and local accounts see the login label and other accounts see quit, but either
        // label leads to logout() in onClick.
        if(isDemoOrLocal()){
           clearButton.setText(R.string.login);
        }else {
           clearButton.setText(R.string.quit);
        }
        // Each id passed to findClickableView in this block has a matching case in onClick.
        appSettingLayout = (LinearLayout) findClickableView(R.id.app_setting);
        findClickableView(R.id.feedback);
        aboutLayout = (LinearLayout) findClickableView(R.id.about);
        modifyPswLayout = (LinearLayout) findClickableView(R.id.modify_psw);
        choiseCountryLayout = (LinearLayout) findClickableView(R.id.choise_country);
        voiceAccessLayout = (LinearLayout) findClickableView(R.id.vVoiceAccess);
        findClickableView(R.id.btn_log_out);
        findClickableView(R.id.clear);
        findClickableView(R.id.rl_delete_account);
        findClickableView(R.id.vVoiceAccess);
        findClickableView(R.id.rl_transfer_order);

        View vmanual = findClickableView(R.id.manual);
        if(!FeatureFlags.supportsPush()){
            vmanual.setVisibility(View.GONE);
        }
        // For local accounts, the feedback row's top margin is zeroed and the app setting and
        // password rows are hidden. The cast to LinearLayout.LayoutParams holds only while the
        // feedback row's parent is a LinearLayout, since Android gives a view the params type of
        // its parent.
        if(xmSystem.xmGetCurAccount().isLocal()){
            LinearLayout feedback=(LinearLayout)findView(R.id.feedback);
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)feedback.getLayoutParams();
            params.topMargin=0;
            feedback.setLayoutParams(params);
            appSettingLayout.setVisibility(View.GONE);
            modifyPswLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 游客或本地用户
     */
    private boolean isDemoOrLocal(){
        // Called only from onViewCreated, after the null check on the current account.
        return xmSystem.xmGetCurAccount().isDemo()||xmSystem.xmGetCurAccount().isLocal();
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id. Most cases open a screen and then call
        // activity.overrideEnterAnim, but the transfer-order and voice access cases do not.
        switch (v.getId()) {
            case R.id.about:
                startActivity(new Intent(activity, ActivityAbout.class));
                activity.overrideEnterAnim();
                break;
            case R.id.modify_psw:
                // The permission is checked through xmSystem; without it a toast is shown and no
                // screen opens.
                if (!(xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_ModifyPsw))) {
                    ToastUtils.show(getActivity(),R.string.you_do_not_have_this_permission);
                    return;
                }
                startActivity(new Intent(activity, ResetPswHaveLoginActivity.class));
                activity.overrideEnterAnim();
                break;
            case R.id.app_setting:
                // This case reads the account through XmSystemImpl.getInstance() rather than
                // xmSystem. It returns without feedback when no account is current, and shows the
                // no-permission toast for demo accounts.
                XmAccount account1 = XmSystemImpl.getInstance().xmGetCurAccount();
                if (account1 == null) {
                    return;
                }
                if(account1.isDemo()) {
                    ToastUtils.show(getActivity(),R.string.you_do_not_have_this_permission);
                    return;
                }
                startActivity(new Intent(activity, ActivityAppSetting.class));
                activity.overrideEnterAnim();
                break;
            case R.id.btn_log_out:
                logout();
                break;
            case R.id.feedback:
                startActivity(new Intent(activity, ActivityProblemFeedback.class));
                activity.overrideEnterAnim();
                break;
            case R.id.choise_country:
                showCountryDialog();
                break;
            case R.id.clear:
                clearCache();
                break;
            case R.id.manual:
                startActivity(new Intent(activity, ActivityManual.class));
                activity.overrideEnterAnim();
                break;
            case R.id.rl_delete_account:
                // Request code 101 is matched in onActivityResult, where result code 1001 logs the
                // user out.
                startActivityForResult(new Intent(activity, DeleteAccountExplainActivity.class), 101);
                activity.overrideEnterAnim();
                break;
            case R.id.rl_transfer_order:
                // The URL comes from the server code and the query string from the owned devices,
                // and both must be non-empty or an operate_err toast is shown. getMonitorDevices
                // returns null when no monitor is registered, and that value is passed straight to
                // buildCloudQueryParams.
                String url = CloudStoreUtil.getTransferUrl(xmSystem.xmGetServerCode());
                List<DeviceItem> devices = getMonitorDevices();
                String params = CloudStoreUtil.buildCloudQueryParams(getActivity(), true,devices);
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(params)) {
                    ToastUtils.show(activity, R.string.operate_err);
                    return;
                }
                Intent intent = new Intent(getActivity(), ActivityWebview.class);
                intent.putExtra("KEY_CODE_FLAG", 1);
                intent.putExtra("KEY_CODE_URL", url);
                intent.putExtra("KEY_CODE_PARAM", params);
                startActivity(intent);
                break;
            case R.id.vVoiceAccess:
                // The result listener has an empty body, so this fragment does nothing when the
                // voice access flow returns.
                Navigator.openVoiceAccessIpcTypeSelect(activity, new BaseActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Reassigned from MonitorFactory under the same tag in both onViewCreated and
     * getMonitorDevices before each use.
     */
    private DeviceList devMonitor;
    /**
     * Applies the same owner-type-0 filter as onViewCreated but keeps the DeviceItem objects
     * themselves. It returns null when no monitor exists and an empty list when none match. For
     * example, devices with owner types 0, 1 and 0 give a list of the first and third.
     */
    private List<DeviceItem> getMonitorDevices() {

        List<DeviceItem> devices = new ArrayList<>();
        devMonitor = (DeviceList) MonitorFactory.get("TAG_DEV_MONITOR");
        if (devMonitor == null) {
            return null;
        }
        ArrayList<DeviceItem> dev = (ArrayList<DeviceItem>) devMonitor.getDevices();
        for (int i = 0; i < dev.size(); i++){
            if (dev.get(i).getDevice().getmOwnerType() == 0) {
                devices.add(dev.get(i));
            }
        }
        return devices;
    }
    /**
     * Only the OK button gets a callback, and confirming calls changeCountry.
     */
    private void showCountryDialog(){
        dialog=new MessageDialog(getActivity());
        dialog.setTitleRes(R.string.dialog_title);
        dialog.setMessageText("需要更改您定位的国家吗？");
        dialog.setOkButton(R.string.confirm, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                changeCountry();
            }
        });
        dialog.show();
    }
    private void changeCountry(){
        // LocationParams is built with true before opening the country picker. The result listener
        // has an empty body, so the choice is not handled here.
        LocationParams locationParams = new LocationParams(true);
        Navigator.openCountryChoice(activity, locationParams, new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {

            }
        });
    }

    /**
     * Shows loading, then on a pool thread checks the cache directory from PathUtil and deletes it
     * recursively if hasCacheFiles is true. After a deletion, the loading is dismissed and the
     * success toast shown 2000 ms later through handler. When there is nothing to delete, or an
     * exception is thrown, loading is dismissed at once.
     */
    private void clearCache() {
        activity.showLoading();
        ThreadPoolHolder.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = PathUtil.getCacheDirPath();
                    File file = new File(path);
                    if (hasCacheFiles(file)) {
                        deleteRecursively(file);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissLoading();
                                ToastUtils.show(activity,R.string.clear_suc);
                            }
                        },2000);
                    } else {
                        activity.dismissLoading();
                        ToastUtils.show(activity,R.string.clear_no_file);
                    }
                } catch (Exception e) {
                    activity.dismissLoading();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true for an existing plain file or a non-empty directory, and false for null, a
     * missing path or an empty directory. For example, a directory holding one file gives true.
     */
    private boolean hasCacheFiles(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            if (dir.listFiles().length == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes each file in a directory and recurses into each subdirectory before deleting the
     * directory itself, since File.delete removes a directory only when it is empty. A path naming
     * a plain file fails the isDirectory check, so nothing is deleted, and delete results are not
     * checked.
     */
    public static void deleteRecursively(File f) {
        if (null == f || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            f.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 with result 1001 logs out; every other result is ignored.
        if (requestCode == 101) {
            if (resultCode == 1001) {
                logout();
            }
        }
    }

    /**
     * On a new thread, sends an empty push token for the current username and token type, calls
     * xmLogout and then xmIotLogout, and plays the exit animation. If no account is current,
     * nothing after showLoading happens.
     */
    private void logout() {
        // 退出
        activity.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                XmAccount account = xmSystem.xmGetCurAccount();
                if (account != null) {
                    String username = account.getmUsername();
                    xmSystem.XmSetPushToken(new XmParamPushToken(username, account.getmTokenType(), ""));
                    xmSystem.xmLogout();
					xmSystem.xmIotLogout();
					activity.overrideExitAnim();
                }
            }
        }).start();
    }
    /**
     * A WeakHandler bound to this fragment whose onMessage only calls the superclass; clearCache
     * uses it for postDelayed.
     */
    Handler handler=new WeakHandler<UserCenterFragment>(this){
        @Override
        public void onMessage(UserCenterFragment referent, Message msg) {
            super.onMessage(referent, msg);
        }
    };
    /**
     * Holds a device's name, camera id and online flag, filled through setters in onViewCreated.
     */
    class DeviceInfo{

        String name;

        int cameraId;

        boolean isOnline;

        public void setName(String name) {
            this.name = name;
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }
    }
    /**
     * Rebuilt in each onViewCreated with one entry per device of owner type 0.
     */
    private ArrayList<DeviceInfo> deviceItems;

}
