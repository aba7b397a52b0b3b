/*
 * Changes the password of a camera's access point. The user types the new password twice; on
 * submit the two entries must match and pass StringUtil.isValidPassword before xmSetApPsw is
 * called, with a loading indicator shown during the request. Success closes the screen, and
 * failure goes to dispatchError with a generic toast as fallback. An eye button switches both
 * fields between hidden and visible text, tracked by passwordVisible.
 */
package com.pelrelio.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

public class DeviceApSettingActivity extends BaseActivity {
    /**
     * Eye toggle; its background shows which display mode is active.
     */
    private View seePasswordButton;
    private PasswordText newPassword;
    private PasswordText confirmPassword;

    private IXmInfoManager infoManager;

    private Button submitButton;
    /**
     * Starts false, matching the hidden-password icon set in initViews.
     */
    private boolean passwordVisible;
    private int cameraId;
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ap_setting);
        // Camera id from the extra, 0 when absent; it picks which device's manager is used.
        cameraId = getIntent().getIntExtra("device_camera_id", 0);
        infoManager = xmSystem.xmGetInfoManager(cameraId);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.device_ap_psw);

        seePasswordButton = this.setClickableById(R.id.btn_see_psw1);
        seePasswordButton.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
        newPassword = (PasswordText) findViewById(R.id.et_reset_psw);
        confirmPassword = (PasswordText) findViewById(R.id.et_reset_psw_re);
        submitButton = (Button) findViewById(R.id.btn_makesure);

        TextView passwordTipText = (TextView) findViewById(R.id.tv_new_psw);
        passwordTipText.setText(R.string.consists_of_8_18_characters_or_numbers);
        newPassword.setHint(getResources().getString(R.string.consists_of_8_18_characters_or_numbers));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The match is checked before the format, so two different entries always get the
                // mismatch message, even when both are malformed.
                if (!(newPassword.getText().toString().equals(confirmPassword
                        .getText().toString()))) {
                    ToastUtils.showLong(DeviceApSettingActivity.this, R.string.the_password_does_not_match);
                    return;
                }
                if (!(StringUtil.isValidPassword(newPassword.getText()
                        .toString()))) {
                    ToastUtils.showLong(DeviceApSettingActivity.this, R.string.psw_format_error);
                    return;
                }
                // The indicator is shown only after both checks pass, and both callbacks dismiss
                // it.
                showLoading();
                infoManager.xmSetApPsw(newPassword.getText().toString(),
                        new OnXmSimpleListener() {
                            @Override
                            public void onSuc() {
                                dismissLoading();
                                finish();
                                overrideExitAnim();
                            }

                            @Override
                            public void onErr(XmErrInfo err) {
                                dismissLoading();
                                // dispatchError reports whether it handled the error; the generic
                                // toast appears only when it did not.
                                if (!dispatchError(err.errId, err.errCode)) {
                                    ToastUtils.showShort(DeviceApSettingActivity.this, R.string.operate_err);
                                }
                            }
                        });
            }
        });
        setClickableById(R.id.btn_bar_back);

    }

    @Override
    public void onClick(View v) {
        // The base class handler runs first, then back and the eye toggle are handled here.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_bar_back:
                finish();
                overrideExitAnim();
                break;
            case R.id.btn_see_psw1:
                // Both fields and the icon change together, so the entry and its confirmation are
                // always shown the same way.
                if (passwordVisible) {
                    v.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                    // This input type goes with the unshowpsw icon for hidden entry; 144 below
                    // goes with the showpsw icon.
                    newPassword.setInputType(129);
                    confirmPassword.setInputType(129);
                    passwordVisible = false;
                } else if (!passwordVisible) {
                    v.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    newPassword.setInputType(144);
                    confirmPassword.setInputType(144);
                    passwordVisible = true;
                }
                break;
            default:
                break;
        }
    }
}
