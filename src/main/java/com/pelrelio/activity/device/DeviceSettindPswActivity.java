/*
 * Lets the user rename a camera and choose how its stream is encrypted: default protection tied to
 * the signed-in account's username, or a custom password typed twice. onCreate reads the device
 * from the intent. initViews then wires the widgets, asks the device's info manager for its
 * current encryption, and passes that level to setEncryptionLevel, which mirrors it in the check
 * marks, icons and tips. In custom mode the confirm button works in two steps: the first press
 * opens the password panel, after an optional one-time tip dialog, and the next press runs
 * validateEncryptionInput and saveEncryption, which hand the new level back to the caller and
 * leave the screen. Renaming is separate and goes through onLoadCancel when the rename button
 * leaves edit mode.
 */
package com.pelrelio.activity.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.CancelCallback;
import com.pelrelio.widget.dialog.ConfirmCallback;
import com.pelrelio.widget.dialog.MessageDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.InputFilters.MaxLengthFilter;

public class DeviceSettindPswActivity extends BaseActivity {
    private IXmInfoManager infoManager;
    private EditText deviceNameInput;//设备名称输入框
    private Button confirmButton;//确认按钮
    private Button renameButton;//重命名switch按钮
    private PopupWindow resultPopup;//结果的popupwindow

    /**
     * True while the name field is editable; the rename button flips it and submits the name when
     * it turns back to false.
     */
    private boolean isRenaming = false;

    private XmDevice device;

    private RelativeLayout unencryptionLayout;
    private RelativeLayout defaultEncryptionLayout;
    private RelativeLayout customEncryptionLayout;

    private ImageView unencryptionCheck;
    private ImageView defaultEncryptionCheck;
    private ImageView customEncryptionCheck;
    private ImageView unencryptionIcon;
    private ImageView defaultEncryptionIcon;
    private ImageView customEncryptionIcon;

    private TextView unencryptionTip;
    private TextView defaultEncryptionTip;
    private TextView customEncryptionTip;

    /**
     * Credentials passed to xmSetEncryptionInfo and filled by validateEncryptionInput: authKey is
     * always empty, and authValue is empty, the account username or the custom password, depending
     * on the level.
     */
    private String authKey;
    private String authValue;
    /**
     * Level chosen on screen rather than the device's level; setEncryptionLevel stores 1 for
     * levels 0 and 1, and 2 for level 2.
     */
    private int encryptionLevel;
    /**
     * Null until xmGetEncryptionInfo answers; until then setEncryptionLevel keeps the confirm
     * button hidden.
     */
    private XmEncryption encryption;

    private LinearLayout setPswLayout;
    private PasswordText pswInput;
    private ImageView seePswCheck;
    private PasswordText pswConfirmInput;

    private LinearLayout modelSelectLayout;

    private boolean isPswVisible = false;
    /**
     * True while the password panel replaces the mode list; the back button then returns to the
     * list instead of finishing.
     */
    private boolean isSetPswShown;
    private Animation setPswInAnim;
    private Animation modelSelectInAnim;

    /**
     * When true, the next confirm press opens the password panel instead of saving;
     * showSetPswPanel clears it, so the press after that saves.
     */
    private boolean isCustomMode;
    /**
     * Built on first use and reused on later confirm presses.
     */
    private MessageDialog tipDialog;

    private RelativeLayout renameLayout;

    @Override
    protected void onEvent(int id) {
        switch (id) {
            case R.id.btn_bar_back:
                // Back from the password panel restores the mode list and its Modify label, and
                // sets isCustomMode so the next confirm press reopens the panel rather than
                // saving.
                if (isSetPswShown) {
                    confirmButton.setText(getResources().getString(R.string.modify));
                    setPswLayout.setVisibility(View.GONE);
                    modelSelectLayout.setVisibility(View.VISIBLE);
                    modelSelectLayout.startAnimation(modelSelectInAnim);
                    isSetPswShown = false;
                    isCustomMode = true;
                } else {
                    finish();

                    overrideExitAnim();
                }
                break;
            case R.id.btn_makesure:
                onConfirmClick();
                break;
            case R.id.rev_unencryption:
                setEncryptionLevel(0);
                break;
            case R.id.rev_default_encryption:
                setEncryptionLevel(1);
                break;
            case R.id.rev_custome_encryption:
                setEncryptionLevel(2);
                break;
            case R.id.cb_see_psw:
                // Switches both password fields together so they always display the same way, and
                // the eye icon follows the current state.
                if (isPswVisible) {
                    seePswCheck.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                    pswInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pswConfirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPswVisible = false;
                } else if (!isPswVisible) {
                    seePswCheck.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    pswInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pswConfirmInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPswVisible = true;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settind_psw);
        // Without a signed-in account there is nothing to configure, so the screen closes before
        // any views are wired.
        if (xmSystem.xmGetCurAccount() == null) {
            finish();
            return;
        }
        Intent intent = getIntent();
        // The device must arrive as a serializable extra because initViews needs infoManager;
        // without it the activity finishes and returns early.
        device = (XmDevice) intent.getSerializableExtra("xmdevice");
        if (device != null)
            infoManager = xmSystem.xmGetInfoManager(device.getmCameraId());
        else {
            finish();
            overrideExitAnim();
            return;
        }
        initViews();
    }

    private void initViews() {
        setClickableById(R.id.btn_bar_back);
        // Replaces the title bar's right slot with a 50x50 px button that toggles the explanatory
        // popup.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tv_bar_right_container);
        frameLayout.removeAllViews();
        Button serverBtn = new Button(this);
        LayoutParams lp = new LayoutParams(50, 50);
        lp.gravity = Gravity.CENTER;
        serverBtn.setLayoutParams(lp);
        serverBtn.setBackgroundResource(R.drawable.another_server);
        frameLayout.addView(serverBtn);
        serverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleResultPopup();
            }
        });
        confirmButton = (Button) setClickableById(R.id.btn_makesure);
        unencryptionLayout = (RelativeLayout) setClickableById(R.id.rev_unencryption);
        defaultEncryptionLayout = (RelativeLayout) setClickableById(R.id.rev_default_encryption);
        customEncryptionLayout = (RelativeLayout) setClickableById(R.id.rev_custome_encryption);

        unencryptionCheck = (ImageView) findViewById(R.id.iv_check_unencryption);
        defaultEncryptionCheck = (ImageView) findViewById(R.id.iv_default_encryption_check);
        customEncryptionCheck = (ImageView) findViewById(R.id.iv_custome_encryption_check);

        unencryptionIcon = (ImageView) findViewById(R.id.iv_unencryption);
        defaultEncryptionIcon = (ImageView) findViewById(R.id.iv_default_encryption);
        customEncryptionIcon = (ImageView) findViewById(R.id.iv_custome_encryption);

        unencryptionTip = (TextView) findViewById(R.id.tv_unencryption_tip);
        defaultEncryptionTip = (TextView) findViewById(R.id.tv_defaultcryption_tip);
        customEncryptionTip = (TextView) findViewById(R.id.tv_customecryption_tip);

        setPswLayout = (LinearLayout) findViewById(R.id.lev_set_psw);

        modelSelectLayout = (LinearLayout) findViewById(R.id.lv_select_model);

        pswInput = (PasswordText) findViewById(R.id.et_reset_psw);
        seePswCheck = (ImageView) setClickableById(R.id.cb_see_psw);
        pswInput.setHint(getResources().getString(R.string.consists_of_6_18_characters_or_numbers));

        pswConfirmInput = (PasswordText) findViewById(R.id.et_reset_psw_re);

        setTitleRes(R.string.stream_psw);

        renameLayout = (RelativeLayout) findViewById(R.id.lay_rename);
        deviceNameInput = (EditText) findViewById(R.id.tv_rename);
        if (device != null) {
            deviceNameInput.setText(device.getmName());
        }
        //重命名输入框焦点监听器
        deviceNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forces the keyboard up when the field gains focus and hides it when focus is
                // lost, since the rename button grants focus from code.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        //重命名按钮
        renameButton = (Button) findViewById(R.id.btn_device_rename);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second press locks the field again and submits the name through onLoadCancel,
                // which either sends it or reverts it.
                if (isRenaming) {
                    //保存重命名
                    deviceNameInput.setFocusable(false);
                    deviceNameInput.setFocusableInTouchMode(false);
                    deviceNameInput.setBackground(null);
                    renameButton.setText(R.string.modify);
                    isRenaming = false;
                    onLoadCancel();
                } else {
                    // First press makes the field editable, focuses it and places the cursor after
                    // the last character.
                    deviceNameInput.setFocusable(true);
                    deviceNameInput.setFocusableInTouchMode(true);
                    deviceNameInput.setBackground(DeviceSettindPswActivity.this.getResources().getDrawable(R.drawable.bg_edittext));
                    deviceNameInput.requestFocus();
                    deviceNameInput.setSelection(deviceNameInput.getText().toString().length());
                    renameButton.setText(R.string.done);
                    isRenaming = true;
                }
            }
        });
        initNameInput();
        // Loads the device's encryption asynchronously. Until onSuc arrives, encryption stays
        // null, so taps on the mode rows update the display but keep confirm hidden. Errors go
        // only to dispatchError.
        infoManager.xmGetEncryptionInfo(new OnXmListener<XmEncryption>() {
            @Override
            public void onSuc(XmEncryption result) {
                onEncryptionLoaded(result);
            }

            public void onErr(XmErrInfo err) {
                dispatchError(err.errId, err.errCode);
            }

            public void onEncryptionLoaded(XmEncryption xmEncryption) {
                encryption = xmEncryption;
                encryption.setType(0);
                // Passing the loaded level back through setEncryptionLevel shows the current mode
                // with confirm hidden, because the level equals encryption.getLevel().
                setEncryptionLevel(encryption.getLevel());
            }
        });
        initResultPopup();

        // Each slide animation sets its panel visible again when it ends, matching the visibility
        // set before it starts.
        setPswInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        setPswInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setPswLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        modelSelectInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        modelSelectInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                modelSelectLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 提交设备重命名，名称无效时恢复原名称
     */
    private void onLoadCancel() {
        if (deviceNameInput != null) {
            // An invalid name is replaced by the device's stored name and no request is sent; a
            // valid name is sent behind a loading indicator that both callbacks dismiss.
            if (!StringUtil.isValidName(deviceNameInput.getText().toString())) {
                deviceNameInput.setText(device.getmName().toString());
            } else {
                showLoading();
                xmSystem.xmGetInfoManager(device.getmCameraId()).xmModifyDeviceName(deviceNameInput.getText().toString(), new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                dismissLoading();
                            }

                            @Override
                            public void onErr(XmErrInfo err) {
                                dismissLoading();
                                // The rename failure toast appears only when dispatchError did not
                                // handle the error code.
                                if (!dispatchError(err.errId, err.errCode)) {
                                    ToastUtils.showShort(getActivityContext(), R.string.rename_dev_fail);
                                }
                            }
                        }
                );
            }
        }
    }

    //设置result的popupwindow
    private void initResultPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.result_popupwindow_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_result);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.set_psw_tip);
        // Full-width popup that takes focus and closes when the user touches outside it.
        resultPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        resultPopup.setFocusable(true);
        resultPopup.setOutsideTouchable(true);
        resultPopup.update();
        // A transparent background drawable is set so that touching outside the popup can dismiss
        // it.
        ColorDrawable dw = new ColorDrawable(0);
        resultPopup.setBackgroundDrawable(dw);
        resultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popupwindow消失之后停止背景变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    //切换result popupwindow的显示，显示时背景变暗
    private void toggleResultPopup() {
        if (resultPopup != null) {
            if (resultPopup.isShowing()) {
                resultPopup.dismiss();
            } else {
                // Dims the activity window to 70% opacity while the popup shows, and the dismiss
                // listener undoes this. The popup is centred, and unencryptionLayout only supplies
                // the window to attach to.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                resultPopup.showAtLocation(unencryptionLayout, Gravity.CENTER, 0, 0);
            }
        }
    }

    //初始化名称输入框
    private void initNameInput() {
        // Names are limited through MaxLengthFilter with 24, and matching punctuation is stripped
        // as the user types.
        final int maxNum = 24;
        InputFilter[] filters = {new MaxLengthFilter(maxNum)};
        deviceNameInput.setFilters(filters);
        deviceNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String unAllowSymbol = "[~`!@#$%\\^&*\\(\\)_+=-\\?<>,.;:'\"\n\t\\|\\\\/\\[\\]\\{\\}]";
                if (TextUtils.isEmpty(unAllowSymbol))
                    return;
                // Removes every character the pattern matches and moves the cursor back by the
                // number removed. For example, typing '!' after 'ab' gives start 2, count 1, o
                // 'ab!' and n 'ab', so moveStep is 1 and the cursor lands at 2+1-1 = 2. setText
                // fires this watcher again, and that pass stops once o equals n.
                String o = deviceNameInput.getText().toString();
                String n = StringUtil.removeMatches(o, unAllowSymbol);
                if (!o.equals(n)) {
                    int moveStep = o.length() - n.length();

                    deviceNameInput.setText(n);
                    deviceNameInput.setSelection((start + count) - moveStep);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setEncryptionLevel(int level) {
        // Confirm is offered only after encryption has loaded and the chosen level differs from
        // the device's current one. For example, with the device on level 1, tapping default hides
        // confirm and tapping custom shows it.
        if (encryption == null || level == encryption.getLevel()) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
        }
        switch (level) {
            // 未加密与默认加密都按默认加密显示
            case 0:
            case 1:
                unencryptionCheck.setVisibility(View.GONE);
                defaultEncryptionCheck.setVisibility(View.VISIBLE);
                customEncryptionCheck.setVisibility(View.GONE);

                unencryptionIcon.setImageResource(R.drawable.alarm_next);
                defaultEncryptionIcon.setImageResource(R.drawable.alarm_down);
                customEncryptionIcon.setImageResource(R.drawable.alarm_next);

                unencryptionTip.setVisibility(View.GONE);
                defaultEncryptionTip.setVisibility(View.VISIBLE);
                customEncryptionTip.setVisibility(View.GONE);

                if (encryption != null) {
                    confirmButton.setText(getResources().getString(R.string.modify_makesure));
                    isCustomMode = false;
                }

                // Levels 0 and 1 are both stored as 1, so saving from this branch always requests
                // default encryption.
                encryptionLevel = 1;
                break;
            case 2:
                unencryptionCheck.setVisibility(View.GONE);
                defaultEncryptionCheck.setVisibility(View.GONE);
                customEncryptionCheck.setVisibility(View.VISIBLE);

                unencryptionIcon.setImageResource(R.drawable.alarm_next);
                defaultEncryptionIcon.setImageResource(R.drawable.alarm_next);
                customEncryptionIcon.setImageResource(R.drawable.alarm_down);

                unencryptionTip.setVisibility(View.GONE);
                defaultEncryptionTip.setVisibility(View.GONE);
                customEncryptionTip.setVisibility(View.VISIBLE);

                // Custom mode offers confirm whenever encryption has loaded, so a device already
                // on level 2 can still get a new password; the button reads Modify and opens the
                // password panel first.
                if (encryption != null) {
                    confirmButton.setVisibility(View.VISIBLE);
                    isCustomMode = true;
                    confirmButton.setText(getResources().getString(R.string.modify));
                }

                encryptionLevel = 2;
                break;
        }
    }

    private void saveEncryption() {
        // validateEncryptionInput fills authKey and authValue and writes encryptionLevel into
        // encryption; if it fails, its toast is the only feedback and no request is sent.
        if (encryption != null && !validateEncryptionInput()) return;
        showLoading();
        encryption.setType(0);
        infoManager.xmSetEncryptionInfo(encryption, authKey, authValue, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                dismissLoading();
                ToastUtils.showShort(DeviceSettindPswActivity.this, R.string.reconnect_camera_suc);
                // On success, the caller receives result code 2 with the new level under
                // SETRESULT, and then the screen closes through onBackPressed.
                Intent intent = new Intent(DeviceSettindPswActivity.this, DeviceSettingActivity.class);
                intent.putExtra("SETRESULT", encryption.getLevel());
                setResult(2, intent);
                onBackPressed();
            }

            @Override
            public void onErr(XmErrInfo err) {
                // On failure the screen also closes; the generic error toast appears only when
                // dispatchError did not handle the code.
                if (!dispatchError(err.errId, err.errCode)) {
                    ToastUtils.showShort(DeviceSettindPswActivity.this, R.string.operate_err);
                }
                dismissLoading();
                onBackPressed();
            }
        });
    }

    /**
     * @return true:校验通过，false:校验失败
     */
    private boolean validateEncryptionInput() {
        // Switches on the level chosen on screen, not the device's level; only level 2 can fail
        // validation.
        switch (encryptionLevel) {
            case 0:
                authKey = "";
                authValue = "";
                encryption.setLevel(encryptionLevel);
                break;
            case 1:
                // Default mode uses the signed-in account's username as the auth value.
                authKey = "";
                if (xmSystem.xmGetCurAccount() == null) {
                    finish();
                }
                authValue = xmSystem.xmGetCurAccount().getmUsername();

                encryption.setLevel(encryptionLevel);
                break;
            case 2:
                authKey = "";
                // Custom mode first requires both fields to match, then lets
                // StringUtil.isValidPassword check the format, so a mismatch is reported before a
                // format error.
                if (!pswInput.getText().toString().equals(pswConfirmInput.getText().toString())) {
                    ToastUtils.showLong(DeviceSettindPswActivity.this, R.string.the_password_does_not_match);
                    return false;
                }
                if (!StringUtil.isValidPassword(pswInput.getText().toString())) {
                    ToastUtils.showLong(DeviceSettindPswActivity.this, R.string.psw_format_error);
                    return false;
                }
                authValue = pswInput.getText().toString();
                encryption.setLevel(encryptionLevel);

                break;
        }
        return true;
    }

    private void onConfirmClick() {
        // In custom mode the first press only opens the password panel, showing the tip dialog
        // first unless "not remind again" was stored. showSetPswPanel then clears isCustomMode, so
        // the next press reaches the save branch.
        if (isCustomMode) {
            if (getBooleanPref("sp_key_set_custome_psw_tip_not_remind", false)) {
                showSetPswPanel();
            } else {
                showCustomTipDialog();
            }
        } else {
            validateEncryptionInput();
            saveEncryption();
        }
    }

    /**
     * Swaps the mode list for the password panel and relabels confirm; the back button reverses
     * this.
     */
    private void showSetPswPanel() {
        setPswLayout.setVisibility(View.VISIBLE);
        setPswLayout.startAnimation(setPswInAnim);
        modelSelectLayout.setVisibility(View.GONE);
        isSetPswShown = true;
        isCustomMode = false;
        confirmButton.setText(getResources().getString(R.string.modify_makesure));
    }

    private void showCustomTipDialog() {
        // Both dialog buttons open the password panel; the cancel button also stores the
        // preference that skips this dialog on later confirms.
        if (tipDialog == null) {
            tipDialog = new MessageDialog(this);
            tipDialog.setMessageRes(R.string.set_custome_psw_tip)
                    .setOkButton(getResources().getString(R.string.confirm), new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            showSetPswPanel();
                        }
                    }).setCancelButton(getResources().getString(R.string.not_remind_again), new CancelCallback() {
                @Override
                public void onCancel() {
                    putBooleanPref("sp_key_set_custome_psw_tip_not_remind", true);
                    showSetPswPanel();
                }
            });
        }
        tipDialog.show();
    }
}
