/*
 * Builds the account and settings screen. After the view is created it checks that there is a
 * current account, takes a snapshot of the monitored devices, binds its rows to the fragment's
 * click handler and hides rows a local account cannot use. onClick sends each row to its screen, a
 * permission toast, logout, the country dialog or cache clearing. Cache clearing runs the
 * recursive delete on a background task and reports back through uiHandler2. Account deletion is
 * started for a result, and a matching result runs the same logout steps as the logout button.
 */
package com.pelrelio.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrelio.R;
import com.pelrelio.activity.login.ChoiseCountryCode;
import com.pelrelio.activity.login.ResetPswHaveLoginActivity;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityAppSetting;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.more.BuyCloudListActivity;
import com.pelrelio.activity.more.DeleteAccountActivity;
import com.pelrelio.base.AppState;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.monitor.DeviceMonitor;
import com.pelrelio.monitor.DeviceRegistry;
import com.pelrelio.myutil.cache.CacheDirUtil;
import com.pelrelio.widget.dialog.ConfirmDialog;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.ToastUtil;
import com.nordaren.utils.handler.WeakRefHandler;
import com.nordaren.utils.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息界面
 */
public class V2UserCenterFragment extends BaseFragment {

    /**
     * Filled by ViewUtils.inject in onViewCreated, so it is null before that call.
     */
    @ViewInject(R.id.v2_tv_title)
    private TextView titleView;
    /**
     * Set from DeviceRegistry under "TAG_DEV_MONITOR" in onViewCreated and again on every
     * getOwnedDevices call.
     */
    private DeviceMonitor deviceMonitor;
    // 应用设置 关于 修改密码 购买 国家
    private RelativeLayout appSettingLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout modifyPswLayout;
    private RelativeLayout purchaseLayout;
    private RelativeLayout countryLayout;
    /**
     * Replaced by a new dialog each time showCountryDialog runs.
     */
    private ConfirmDialog countryDialog;

    /**
     * Weak-reference handler used to post the delayed success callback of clearCache; onMessage
     * adds nothing beyond the base behaviour.
     */
    Handler uiHandler2 = new WeakRefHandler<V2UserCenterFragment>(this) {
        @Override
        public void onMessage(V2UserCenterFragment v2UserCenterFragment, Message msg) {
            super.onMessage(v2UserCenterFragment, msg);
        }
    };

    /**
     * Filled in onViewCreated with the name, camera id and availability of each device whose owner
     * type is 0.
     */
    private ArrayList<OwnedCamera> cameraItems;

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_v2_user_center, container, false);
    }

    /**
     * Deletes depth first: files are removed directly, subdirectories recurse, and the directory
     * itself goes last because File.delete only removes an empty directory. Does nothing for null,
     * a missing path or a plain file.
     */
    public static void deleteDirectory(File file) {
        if (null != file && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                } else if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
            }
            file.delete();
        }
    }


    /**
     * Assumes a current account exists; onViewCreated checks for one before calling this.
     */
    private boolean isDemoOrLocal() {
        return xmSystem.xmGetCurAccount().isDemo() ||
                xmSystem.xmGetCurAccount().isLocal();
    }

    /**
     * True for an existing plain file or a non-empty directory; false for null, a missing path or
     * an empty directory. For example an empty cache folder gives false, so clearCache shows the
     * nothing-to-clear toast and deletes nothing.
     */
    private boolean isClearable(File file) {
        return (null != file && file.exists()) &&
                !(file.isDirectory() && file.listFiles().length == 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // isDemoOrLocal and the local check below dereference the account, so without one the
        // hosting activity is closed and setup stops here.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }
        cameraItems = new ArrayList<OwnedCamera>();
        deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
        ArrayList<com.pelrelio.model.CameraItem> cams = (ArrayList<com.pelrelio.model.CameraItem>) deviceMonitor.getDevices();
        for (com.pelrelio.model.CameraItem item : cams) {
            // Only devices with owner type 0 are copied; every other type is skipped.
            if (item.getDevice().getmOwnerType() == 0) {
                V2UserCenterFragment.OwnedCamera cameraItem = new V2UserCenterFragment.OwnedCamera();
                cameraItem.setName(item.getDevice().getmName());
                cameraItem.setCameraId(item.getDevice().getmCameraId());
                cameraItem.setAvailable(item.isAvailable());
                cameraItems.add(cameraItem);
            }
        }
        // Must run before titleView is used on the next line, because injection is what fills it.
        ViewUtils.inject(this, view);
        titleView.setText(R.string.app_setting);
        Button btnLogOut = (Button) findView(R.id.btn_log_out);
        // Demo and local accounts see a login label and other accounts a quit label; both labels
        // lead to the same logout case in onClick.
        if (isDemoOrLocal()) {
            btnLogOut.setText(R.string.login);
        } else {
            btnLogOut.setText(R.string.quit);
        }
        // Each findViewAndListen call registers this fragment as the listener, which is how clicks
        // reach onClick; ids kept without a field are needed only for their click.
        appSettingLayout = (RelativeLayout) findViewAndListen(R.id.app_setting);
        findViewAndListen(R.id.feedback);
        aboutLayout = (RelativeLayout) findViewAndListen(R.id.about);
        modifyPswLayout = (RelativeLayout) findViewAndListen(R.id.modify_psw);
        countryLayout = (RelativeLayout) findViewAndListen(R.id.choise_country);
        findViewAndListen(R.id.btn_log_out);
        findViewAndListen(R.id.clear);
        findViewAndListen(R.id.rl_delete_account);//注销账户
        purchaseLayout = (RelativeLayout) findViewAndListen(R.id.purchase);
        View manLayout = findViewAndListen(R.id.manual);

        // The manual row is hidden when AppState reports that manuals are not supported.
        if (!AppState.isManualSupported()) {
            manLayout.setVisibility(View.GONE);
        }

        // Local accounts lose the purchase, app setting and password rows, together with the
        // separators around the password row.
        if (xmSystem.xmGetCurAccount().isLocal()) {
            purchaseLayout.setEnabled(false);
            purchaseLayout.setVisibility(View.GONE);
            ((FrameLayout) findView(R.id.fm_sep_psw_top)).setVisibility(View.GONE);
            ((FrameLayout) findView(R.id.fm_sep_psw_bottom)).setVisibility(View.GONE);
            //修正更改了隐藏项目后的显示设置
            FrameLayout frameLayout = (FrameLayout) findView(R.id.sep_manual_top);
            // The separator above the manual row gets a zero top margin so spacing stays even once
            // the rows above it are hidden.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            params.topMargin = (int) 0;
            frameLayout.setLayoutParams(params);

            appSettingLayout.setVisibility(View.GONE);
            modifyPswLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Snapshot of one owned device taken in onViewCreated; it does not follow later device
     * changes.
     */
    class OwnedCamera {
        String name;
        boolean available;
        int cameraId;

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Re-reads the monitor from the registry on every call and returns a new list of the devices
     * with owner type 0. It never returns null; an empty list means no owned camera.
     */
    private List<com.pelrelio.model.CameraItem> getOwnedDevices() {
        List<com.pelrelio.model.CameraItem> ownedDevItems = new ArrayList<>();
        deviceMonitor = (DeviceMonitor) DeviceRegistry.get("TAG_DEV_MONITOR");
        ArrayList<com.pelrelio.model.CameraItem> cams = (ArrayList<com.pelrelio.model.CameraItem>) deviceMonitor.getDevices();
        for (int i = 0; i < cams.size(); i++) {
            if (cams.get(i).getDevice().getmOwnerType() == 0) {
                ownedDevItems.add(cams.get(i));
            }
        }
        return ownedDevItems;
    }

    @Override
    public void onClick(View view) {
        // Each case either starts a screen and plays the activity's enter transition, or shows a
        // toast when the account lacks the needed rights.
        Intent intent;
        switch (view.getId()) {
            case R.id.manual:
                intent = new Intent(activity, ActivityManual.class);
                startActivity(intent);
                activity.playEnterTransition();
                break;
            case R.id.app_setting:
                // Reads the account through the singleton; with no account the click does nothing.
                XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
                if (account != null) {
                    if (account.isDemo()) {
                        ToastUtil.showToast(getActivity(), R.string.you_do_not_have_this_permission);
                    } else {
                        intent = new Intent(activity, ActivityAppSetting.class);
                        startActivity(intent);
                        activity.playEnterTransition();
                    }
                }
                break;
            case R.id.feedback:
                intent = new Intent(activity, ActivityProblemFeedback.class);
                startActivity(intent);
                activity.playEnterTransition();
                break;
            case R.id.about:
                intent = new Intent(activity, ActivityAbout.class);
                startActivity(intent);
                activity.playEnterTransition();
                break;
            case R.id.modify_psw:
                // Permission is asked of the account system rather than judged from the demo or
                // local flags.
                if (!xmSystem.
                        xmCheckAccountPermisstion(XmPermissonAction.Account_ModifyPsw)) {
                    ToastUtil.showToast(this.getActivity(), R.string.you_do_not_have_this_permission);
                } else {
                    intent = new Intent(activity, ResetPswHaveLoginActivity.class);
                    startActivity(intent);
                    activity.playEnterTransition();
                }
                break;
            case R.id.btn_log_out:
                // Logs out of both the account session and the IoT session before the activity
                // reacts; logoutAccount repeats the same four steps.
                xmSystem.xmLogout();
                xmSystem.xmIotLogout();
                activity.onLoggedOut();
                activity.showLoadingDialog();
                break;
            case R.id.rl_delete_account:
                // onActivityResult matches request code 101 to log out after the account is
                // deleted.
                startActivityForResult(new Intent(activity, DeleteAccountActivity.class), 101); //注销账户
                activity.playEnterTransition();
                break;
            case R.id.purchase:
                if (xmSystem.xmGetCurAccount().isDemo()) {
                    ToastUtil.showShortToast(getContext(), R.string.you_do_not_have_this_permission);
                } else {
                    // getOwnedDevices builds a fresh list on each call, so this condition queries
                    // the monitor twice; only a non-empty result opens the purchase list.
                    if (getOwnedDevices() != null && getOwnedDevices().size() != 0) {
                        intent = new Intent(activity, BuyCloudListActivity.class);
                        startActivity(intent);
                        activity.playEnterTransition();
                    } else {
                        ToastUtil.showShortToast(getActivity(), R.string.no_camera);
                    }
                }
                break;
            case R.id.choise_country:
                showCountryDialog();
                break;
            case R.id.clear:
                clearCache();
                break;

        }
    }

    /**
     * Asks for confirmation first; only the confirm button leads on to the country picker.
     */
    private void showCountryDialog() {
        countryDialog = new ConfirmDialog(getActivity());
        countryDialog.setDialogTitle(R.string.dialog_title);
        countryDialog.setDialogMessage("需要更改您定位的国家吗？");
        countryDialog.setConfirmButton(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                startCountryChoice();
            }
        });
        countryDialog.show();
    }

    private void startCountryChoice() {
        Intent intent = new Intent(getActivity(), ChoiseCountryCode.class);
        // The extra "isNeedToLocation" is set to true for the picker screen.
        intent.putExtra("isNeedToLocation", true);
        startActivity(intent);
    }

    private void clearCache() {
        // The loading dialog is shown on the calling thread, and then the directory check and
        // delete run on a BackgroundTask.
        activity.showLoadingDialog();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String dir = CacheDirUtil.getCacheDir();
                    File file = new File(dir);
                    if (isClearable(file)) {
                        deleteDirectory(file);
                        // After a delete, the dialog is dismissed and the success toast is shown
                        // 2000 ms later through uiHandler2.
                        uiHandler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissLoadingDialog();
                                ToastUtil.showToast(activity, R.string.clear_suc);
                            }
                        }, 2000);
                    } else {
                        activity.dismissLoadingDialog();
                        ToastUtil.showToast(activity, R.string.clear_no_file);
                    }
                } catch (Exception e) {
                    // Any exception while reading the cache path or deleting only dismisses the
                    // dialog and prints the stack trace; no toast is shown.
                    activity.dismissLoadingDialog();
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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

    /**
     * Same steps as the logout button: account and IoT logout, then the activity's logged-out
     * handling and a loading dialog.
     */
    private void logoutAccount() {
        xmSystem.xmLogout();
        xmSystem.xmIotLogout();
        activity.onLoggedOut();
        activity.showLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 answered with result code 1001 logs out; any other pair is ignored.
        if (requestCode == 101 && resultCode == 1001) {
            //退出当前登录账户
            logoutAccount();
        }
    }
}
