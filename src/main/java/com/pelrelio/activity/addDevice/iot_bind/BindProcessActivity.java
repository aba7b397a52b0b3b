/*
 * Runs device binding as a numbered series of fragments, where stepIndex picks which fragment
 * showStep puts on screen for the current deviceType and bindWay from BindParams. The fragments
 * read the shared BindParams and XmBindInfo through the AddDeviceInfoSource getters and report
 * back through the AddDeviceCallback methods. A report of success moves one step forward, failure
 * goes back to step 0, and onSetupStart steps back. Each step that showStep shows adds exactly one
 * back-stack entry, and the pop counts in the callbacks depend on that. A logout listener is
 * registered for the activity's lifetime and closes the screen when the account logs out.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceCallback;
import com.pelrelio.activity.addDevice.AddDeviceInfoSource;
import com.pelrelio.activity.addDevice.scan_bind.BindQRCodeFragment;
import com.pelrelio.activity.request.BindParams;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.RenameDeviceDialog;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmBindInfo;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.NetworkInfo2;
import com.nordaren.utils.StringUtil;

/**
 * IOT设备绑定
 */

public class BindProcessActivity extends BaseActivity implements AddDeviceInfoSource, AddDeviceCallback {

    XmBindInfo bindInfo;
    BindParams bindConfig;
    /**
     * Index of the step now on screen; it also equals the number of back-stack entries above step
     * 0's entry.
     */
    int stepIndex = 0;//步骤计数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iot_bind_index_empty);
        LogUtil.Logger2.d("BindProcessActivityTAG", "onCreate");
        XmAccount account = XmSystemImpl.getInstance().xmGetCurAccount();
        // With no logged-in account there is no user id to bind to, so the screen closes at once.
        if (account == null) {
            finish();
            overrideExitAnim();
            return;
        }
        //系统信息
        bindInfo = new XmBindInfo();
        // Fixed bind port and protocol version; the remaining fields come from the current account
        // and server settings.
        bindInfo.bindPort = 18002;
        bindInfo.version = 1;
        bindInfo.userId = account.getmUserId();
        bindInfo.domain = xmSystem.xmGetServerCode();
        bindInfo.mgrIp = xmSystem.xmGetMgrIp();
        bindInfo.mgrIpInt = account.getmMgrIp();

        //绑定配置信息
        bindConfig = new BindParams();
        // Without extras there is no device type or bind way, so the screen closes before the
        // logout listener is registered.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        bindConfig.fromBundle(getIntent().getExtras());

        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(logoutListener);

        showStep(stepIndex);
    }

    @Override
    protected void onDestroy() {
        LogUtil.Logger2.d("BindProcessActivityTAG", "onDestroy");
        super.onDestroy();
        // Any exception is ignored; on the early-finish paths in onCreate the listener was never
        // registered.
        try {
            xmSystem.xmGetSysEventDistributor().unregisterOnLogoutedListener(logoutListener);
        } catch (Exception e) {
        }
    }

    @Override
    public BindParams getConfig() {
        return bindConfig;
    }

    @Override
    public XmBindInfo getBindInfo() {
        return bindInfo;
    }

    @Override
    public boolean isWifiMode() {
        // deviceType 0 takes the first branch of showStep, while 1 and 2 take the IoT branch
        // below.
        return bindConfig.deviceType == 0;
    }

    @Override
    public boolean isIotDevice() {
        return bindConfig.deviceType == 1 || bindConfig.deviceType == 2;
    }


    @Override
    public boolean is5gRequired() {
        // Only bindWay 0 counts as needing 5G here; it is the only way that shows the search
        // fragment at step 1 for deviceType 0.
        return bindConfig.bindWay == 0;
    }

    @Override
    public void onSetupSuccess() {
        //成功跳转下一界面
        showStep(++stepIndex);
    }

    @Override
    public void onStatusChanged(final String status) {
        // The status string is used both as the default device name and as the key for finding the
        // camera id.
        final RenameDeviceDialog dialog = new RenameDeviceDialog(self, "");
        dialog.setCallbacks(new CancelCallback() {
            @Override
            public void onCancel() {
                // Cancelling keeps the default name but still reports result 1, like confirming
                // does.
                setResult(1);
                BindProcessActivity.this.finish();
                BindProcessActivity.this.overrideExitAnim();
            }
        }, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                String newName = dialog.getDeviceName();
                // An empty typed name falls back to status; the rename only happens if the
                // resulting name is not empty.
                if (!StringUtil.isNotEmpty(newName)) {
                    newName = status;
                }
                if (StringUtil.isNotEmpty(newName)) {
                    xmSystem.xmRenameIotDevice(xmSystem.xmGetIotDeviceCameraId(status), newName);
                }
                setResult(1);
                BindProcessActivity.this.finish();
                BindProcessActivity.this.overrideExitAnim();
            }
        });
        dialog.show();
    }

    @Override
    public void onSetupFailed() {
        //重置步骤，回到第一步
        FragmentManager fm = getSupportFragmentManager();
        // Pops the current step's entry, then one more for each earlier step. For example, at
        // stepIndex 2 this pops three entries, for steps 2, 1 and 0, before step 0 is built again.
        fm.popBackStack();
        while (stepIndex > 0) {
            --stepIndex;
            fm.popBackStack();
        }
        // This line makes sure the index is 0 even if the loop did not run.
        stepIndex = 0;
        showStep(0);
    }

    @Override
    public void onSetupStart() {
        // Acts as the back step: at the first step it leaves the activity, otherwise it removes
        // one step.
        if (stepIndex == 0) {
            finish();
            overrideExitAnim();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // For bindWay 1 at step 2, both step 2 and step 1 are popped, so the flow lands back
            // on step 0 instead of on the hotspot-select step.
            if (bindConfig.bindWay == 1 && stepIndex == 2) {
                stepIndex = 0;
                fm.popBackStack();
                fm.popBackStack();
            } else {
                --stepIndex;
                fm.popBackStack();
            }
        }
    }

    /**
     * The parameter hides the field; callers pass the step to show, and this method does not
     * update stepIndex.
     */
    public void showStep(int stepIndex) {
        LogUtil.Logger2.d("BindProcessActivityTAG", "deviceType:" + bindConfig.deviceType + " bindWay:" + bindConfig.bindWay);
        String connectedWifiName = new NetworkInfo2(self).getConnectedWifiName();
        FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
        // Slides new steps in from the right, and popped steps back out to the right.
        fr.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        if (bindConfig.deviceType == 0) {
            switch (stepIndex) {
                case 0:
                    // bindWay 6 begins with hotspot selection and moves the Wi-Fi search to step
                    // 1, the reverse of the other ways.
                    if (bindConfig.bindWay == 6) {
                        fr.replace(R.id.vFragContainer, new BindApSelectFragment(), "BindApSelect");
                        fr.addToBackStack((String) null);
                    } else {
                        // add keeps the fragments already on screen, while the replace branches
                        // remove them from the container first.
                        fr.add(R.id.vFragContainer, new WifiSelectFragment());
                        fr.addToBackStack((String) null);
                    }
                    break;
                case 1:
                    if (bindConfig.bindWay == 0) {
                        fr.add(R.id.vFragContainer, AddDeviceConfigSearchFragment.newInstance());
                        fr.addToBackStack((String) null);
                        break;
                    } else if (bindConfig.bindWay == 1 || bindConfig.bindWay == 16) {
                        fr.replace(R.id.vFragContainer, new BindApSelectFragment(), "BindApSelect");
                        fr.addToBackStack((String) null);
                        break;
                    } else if (bindConfig.bindWay == 6) {
                        fr.replace(R.id.vFragContainer, new WifiSearchFragment(), "BindApSelect");
                        fr.addToBackStack((String) null);
                    } else if (bindConfig.bindWay == 3) {
                        fr.replace(R.id.vFragContainer, new BindQRCodeFragment(), "BindScanQRSelect");
                        fr.addToBackStack((String) null);
                    }
                    break;
                case 2:
                    if (bindConfig.bindWay == 1 || bindConfig.bindWay == 16) {
                        fr.add(R.id.vFragContainer, BindIpcApFragment.newInstance(connectedWifiName, 1));
                        fr.addToBackStack((String) null);
                    } else if (bindConfig.bindWay == 6) {
                        fr.add(R.id.vFragContainer, BindIpcApFragment.newInstance(connectedWifiName, 6));
                        fr.addToBackStack((String) null);
                    } else if (bindConfig.bindWay == 3) {
                        // For the QR-code way, the bind type is saved in the shared XmBindInfo
                        // before the search fragment reads it.
                        bindInfo.setIpc_bind_type(3);
                        fr.add(R.id.vFragContainer, AddDeviceConfigSearchFragment.newInstance());
                        fr.addToBackStack((String) null);
                    }
                    break;
                // A step or bindWay with no match still commits, but the transaction adds nothing
                // and creates no back-stack entry.
                default:
                    break;
            }
        } else if (bindConfig.deviceType == 1 || bindConfig.deviceType == 2) {
            switch (stepIndex) {
                case 0:
                    if (bindConfig.bindWay == 6) {
                        fr.replace(R.id.vFragContainer, new BindApSelectFragment(), "BindApSelect");
                        fr.addToBackStack((String) null);
                    } else {
                        fr.add(R.id.vFragContainer, new WifiSelectFragment());
                        fr.addToBackStack((String) null);
                    }
                    break;
                case 1:
                    if (bindConfig.bindWay == 4) {
                        fr.add(R.id.vFragContainer, SmartConfigFragment.newInstance());
                        fr.addToBackStack((String) null);
                        break;
                    } else if (bindConfig.bindWay == 1) {
                        fr.replace(R.id.vFragContainer, new BindApSelectFragment(), "BindApSelect");
                        fr.addToBackStack((String) null);
                        break;
                    } else if (bindConfig.bindWay == 6) {
                        fr.replace(R.id.vFragContainer, new WifiSearchFragment(), "BindApSelect");
                        fr.addToBackStack((String) null);
                    }
                    break;
                case 2:
                    if (bindConfig.bindWay == 1) {
                        fr.add(R.id.vFragContainer, BindApStartFragment.newInstance(connectedWifiName, 1));
                        fr.addToBackStack((String) null);
                    } else if (bindConfig.bindWay == 6) {
                        fr.add(R.id.vFragContainer, BindApStartFragment.newInstance(connectedWifiName, 6));
                        fr.addToBackStack((String) null);
                    }
                    break;
                default:
                    break;
            }
        }
        fr.commit();
    }

    @Override
    public void onBackPressed() {
        // The system back key only acts at step 0, where it closes the activity; at later steps it
        // does nothing here, and going back is done through onSetupStart.
        if (stepIndex == 0) {
            onSetupStart();
        }
    }

    private XmSysEvent.LogoutedListener logoutListener = new XmSysEvent.LogoutedListener() {
        @Override
        public void onLogouted(final String callerName, String info) {
            // finish is posted to the UI handler rather than called inside the callback.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };
}
