/*
 * Final step of adding a device: lets the user keep the default encryption or enter a custom
 * password, sends the choice to the device's info manager, then offers to rename the camera before
 * leaving. onCreate builds an XmEncryption at level 1, and the two option rows switch it between
 * level 1 and level 2. The finish button reads that level in onLoadCancel to pick the password.
 * Both outcomes of the encryption call open the rename dialog, and every way out of that dialog
 * ends in finishSetup, which opens GotoUnionActivity for device type 2 before closing.
 */
package com.pelrelio.activity.addDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrelio.R;
import com.pelrelio.activity.photo.GotoUnionActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

public class AddDeviceSetPswActivity extends BaseActivity{
    /**
     * Holds the chosen level: 1 sends the account username as password, 2 sends the typed
     * password. It is set to 1 in onCreate and changed only by the two option rows in onEvent.
     */
    private XmEncryption encryption;
    private XmDevice device;
    private IXmInfoManager infoManager;

    private MessageDialog renameDialog;
    private ImageView seePswIcon; //显示密码按钮
    /**
     * Tracks whether both password fields show plain text; it starts false to match the masked
     * fields set in initViews.
     */
    private boolean pswVisible;
    private PasswordText pswInput;
    private PasswordText repeatPswInput;
    //默认加密方式按钮
    private ImageView defaultCheckIcon;

    //自定义加密方式按钮
    private ImageView customCheckIcon;

    //输入设置密码的layout
    private LinearLayout pswLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_set_psw);

        // Without a logged-in account there is no username for the default password, so the screen
        // closes before any views are set up.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }

        encryption = new XmEncryption();
        // Level 1 matches initViews, which shows the default check mark and hides the password
        // layout. Type is set to 0 here and never changed in this class.
        encryption.setLevel(1);
        encryption.setType(0);
        initViews();

        // The device arrives as a Serializable extra under "xmdevice"; its camera id selects the
        // info manager that onLoadCancel sends the encryption to.
        device = (XmDevice) getIntent().getSerializableExtra("xmdevice");
        infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
    }

    private void initViews() {
        setTitleRes(R.string.select_encryption);

        setClickableById(R.id.btn_finish);
        ((ImageButton)findViewById(R.id.btn_bar_back)).setVisibility(View.GONE);
        setClickableById(R.id.rev_default_encryption);
        setClickableById(R.id.rev_custome_encryption);

        //默认加密方式按钮
        defaultCheckIcon = (ImageView)findViewById(R.id.iv_default_encryption_check);

        //自定义加密方式按钮
        customCheckIcon = (ImageView)findViewById(R.id.iv_custome_encryption_check);

        //输入设置密码layout
        pswLayout = (LinearLayout)findViewById(R.id.rv_setPsw);

        pswInput = (PasswordText)findViewById(R.id.ev_psw);
        repeatPswInput = (PasswordText)findViewById(R.id.ev_repsw);

        seePswIcon = (ImageView) findViewById(R.id.cb_see_psw_img);

        // Fields start masked and the password layout hidden, matching pswVisible false and
        // encryption level 1.
        pswInput.setPswVisible(false);
        repeatPswInput.setPswVisible(false);
        pswLayout.setVisibility(View.GONE);
        defaultCheckIcon.setVisibility(View.VISIBLE);
        customCheckIcon.setVisibility(View.GONE);

        seePswIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips pswVisible and applies the same setting to both fields, so they always
                // mask or reveal together while the icon swaps between the showpsw and unshowpsw
                // drawables.
                if (pswVisible) {
                    seePswIcon.setImageResource(R.drawable.unshowpsw);
                    pswVisible = false;
                    pswInput.setPswVisible(false);
                    repeatPswInput.setPswVisible(false);
                } else if (!pswVisible) {
                    seePswIcon.setImageResource(R.drawable.showpsw);
                    pswVisible = true;
                    pswInput.setPswVisible(true);
                    repeatPswInput.setPswVisible(true);
                }
            }
        });
    }


    @Override
    protected void onEvent(int eventId) {
        switch (eventId) {
            // The finish button submits the encryption choice instead of closing the screen.
            case R.id.btn_finish:
                onLoadCancel();
                break;
            case R.id.rev_default_encryption:
                //隐藏密码输入框
                pswLayout.setVisibility(View.GONE);
                defaultCheckIcon.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike the GONE used in initViews, keeps the icon's space in its row.
                customCheckIcon.setVisibility(View.INVISIBLE);
                encryption.setLevel(1);
                break;
            case R.id.rev_custome_encryption:
                //显示密码输入框
                pswLayout.setVisibility(View.VISIBLE);
                defaultCheckIcon.setVisibility(View.INVISIBLE);
                customCheckIcon.setVisibility(View.VISIBLE);

                // Level 2 makes onLoadCancel validate and compare the two password fields.
                encryption.setLevel(2);
                break;
        }
    }

    private void onLoadCancel() {
        // Either null means nothing can be sent, so the button press is ignored.
        if (encryption == null || infoManager == null) {
            return;
        }
        String psw = "";
        //自定义加密
        if (encryption.getLevel() == 2) {

            // Both entries must pass StringUtil.isValidPassword before they are compared. A format
            // failure shows psw_format_error, a mismatch shows the_password_does_not_match, and in
            // both cases nothing is sent and no loading view appears.
            if (StringUtil.isValidPassword(pswInput.getText().toString()) && StringUtil.isValidPassword(repeatPswInput.getText().toString())) {
                if (pswInput.getText().toString().equals(repeatPswInput.getText().toString())) {
                    String pswInputVal = pswInput.getEditableText().toString();
                    psw = pswInputVal;
                } else {
                    ToastUtils.showToast(this, R.string.the_password_does_not_match);
                    return;
                }
            } else {
                ToastUtils.showToast(this, R.string.psw_format_error);
                return;
            }
        //默认加密
        } else if (encryption.getLevel() == 1) {
            // Default encryption sends the current account's username as the password, which
            // depends on the account check in onCreate.
            psw = xmSystem.xmGetCurAccount().getmUsername();
        }

        showLoading();
        // The second argument is an empty string. Errors are reported through dispatchError, yet
        // the rename dialog still opens, so setup continues whatever the result.
        infoManager.xmSetEncryptionInfo(encryption, "", psw, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                dispatchError(errInfo.errId, errInfo.errCode);
                dismissLoading();
                // The dialog is posted to uiHandler so it is shown on the UI thread whichever
                // thread delivers the callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRenameDialog();
                    }
                });
            }

            @Override
            public void onSuc() {
                dismissLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showRenameDialog();
                    }
                });

            }
        });
    }
    private void showRenameDialog() {
        // Built once and reused, so its title, input settings and callbacks are set only on the
        // first call.
        if (renameDialog == null) {
            renameDialog = new MessageDialog(this);
            renameDialog.setTitleRes(R.string.name_your_camera);
            renameDialog.setCanceledOnTouchOutside(false);
            renameDialog
                    .setInput(true
                            ,getResources().getString(R.string.do_not_support_the_special_characters)
                            ,24
                            , null
                            ,"[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n"
                                    + "\t\\|\\\\/\\[\\]\\{\\}]")
                    .setMessageRes(R.string.continue_to_unbind_the_camera)
                    .setCancelButton(R.string.cancel, new CancelCallback() {
                        @Override
                        public void onCancel() {
                            finishSetup();
                        }
                    })
                    .setOkButton(null, new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // A name that fails StringUtil.isValidName skips the rename call and
                            // finishes setup directly, with no message.
                            if (!StringUtil.isValidName(renameDialog.getInputText())){
                                finishSetup();
                                return;
                            }
                            renameDevice();
                        }
                    });
        }
        // An exception from show() is only printed, so the callback that called this method is not
        // interrupted.
        try {
            renameDialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void renameDevice() {
        showLoading();
        // Looks up the info manager again by camera id instead of using the infoManager field.
        // Both results end in finishSetup, so a failed rename never keeps the user here.
        xmSystem.xmGetInfoManager(device.getmCameraId()).xmModifyDeviceName(renameDialog.getInputText(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo errInfo) {
                dismissLoading();
                // The failure toast is shown only when dispatchError returns false.
                if (!dispatchError(errInfo.errId, errInfo.errCode)) {
                    ToastUtils.showToastOnUi(getActivityContext(), R.string.rename_dev_fail);
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishSetup();
                    }
                });
            }

            @Override
            public void onSuc() {
                dismissLoading();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishSetup();
                    }
                });
            }
        });
    }

    private void finishSetup(){
        // With a null device nothing happens and the activity stays open. Type 2 devices go on to
        // GotoUnionActivity with isFromAddFinish set and the camera id; every other type just
        // closes.
        if (device != null) {
            if (device.getmDevType() == 2) {
                Intent intent2 = new Intent(this, GotoUnionActivity.class);
                intent2.putExtra("isFromAddFinish",true);
                intent2.putExtra("device_camera_id", device.getmCameraId());
                startActivity(intent2);
            }
            overrideEnterAnim();
            finish();
        }
    }
}
