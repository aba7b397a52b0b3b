/*
 * Lets the user enter a new password twice for an account and verification code passed in by the
 * starting intent. Depending on the intent's tag, it then registers the account or resets its
 * password. Both fields need at least six characters before the confirm button becomes clickable,
 * and the entries must match before any request is sent. onEvent handles the confirm and back ids
 * and calls the account manager. The callback dismisses loading and then either maps known error
 * codes to toasts through handle or finishes with a result code.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.pelrelio.db.DbAccessor;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.widget.editview.PasswordText;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

public class VerificationCodeActivity extends BaseActivity implements ErrHandler {
    private String logTag = "VerificationCodeActivityTAG";
    private IXmAccountManager accountManager;
    private PasswordText passwordText;
    private PasswordText confirmPasswordText;
    private Button confirmButton;
    /**
     * A value of 1 selects password reset and any other value selects registration. The default of
     * 2 applies when the intent has no tag extra.
     */
    private int mode = 2;
    private ImageView eyeIcon;
    private String account = "";
    private String verifyCode = "";
    private boolean passwordVisible = false;
    /**
     * These flags are set by the two text watchers, and both must be true for the confirm button
     * to be enabled.
     */
    private boolean passwordValid;
    private boolean confirmValid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        Intent fromIntent = getIntent();
        // account and verifyCode may be null if the extras are missing. The reset success path
        // checks account with TextUtils.isEmpty before it touches the database.
        mode = fromIntent.getIntExtra("tag", 2);
        account = fromIntent.getStringExtra("account");
        verifyCode = fromIntent.getStringExtra("verifycode");
        accountManager = xmSystem.xmGetAccountManager();
        initViews();
        addErrorHandler(this);
    }

    private void initViews() {
        passwordText = (PasswordText) findViewById(R.id.et_register_psw);
        confirmPasswordText = (PasswordText) findViewById(R.id.et_register_psw_re);
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only length is checked here: a five-character entry leaves passwordValid false
                // and the button disabled, even if the other field is long enough. Whether the two
                // entries match is checked later in checkPasswordsMatch.
                if(s.length() >= 6){
                    passwordValid = true;
                }else{
                    passwordValid = false;
                }
                // The button state is recomputed from both flags on every edit, so deleting
                // characters in either field can disable it again.
                if (passwordValid && confirmValid) {
                    confirmButton.setClickable(true);
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                    confirmButton.setTextAppearance(getApplicationContext(), R.style.style_v2_button);
                } else {
                    confirmButton.setClickable(false);
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                    confirmButton.setTextAppearance(getApplicationContext(), R.style.style_v2_button_disable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirmation field follows the same six-character rule and feeds the same
                // combined check.
                if(s.length() >= 6){
                    confirmValid = true;
                }else{
                    confirmValid = false;
                }
                if (passwordValid && confirmValid) {
                    confirmButton.setClickable(true);
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button));
                } else {
                    confirmButton.setClickable(false);
                    confirmButton.setBackground(getResources().getDrawable(R.drawable.sel_v2_button_disable));
                }
             }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Both fields start hidden so that they agree with passwordVisible being false.
        passwordText.setPswVisible(false);
        confirmPasswordText.setPswVisible(false);
        passwordVisible = false;
        eyeIcon = (ImageView) findViewById(R.id.cb_see_psw_img);
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One toggle drives both fields. The colour filter tints the icon only while
                // passwords are shown and is cleared when they are hidden again.
                if (passwordVisible) {
                    eyeIcon.setColorFilter(null);
                    eyeIcon.setImageResource(R.drawable.login_psw_invisible);
                    passwordVisible = false;
                } else {
                    eyeIcon.setImageResource(R.drawable.login_psw_visible);
                    eyeIcon.setColorFilter(getResources().getColor(R.color.color_primary));
                    passwordVisible = true;
                }
                passwordText.setPswVisible(passwordVisible);
                confirmPasswordText.setPswVisible(passwordVisible);
            }
        });
        if (mode == 1) {
            setTitleRes(R.string.retrieve_password);
        } else {
            setTitleRes(R.string.register);
        }
        // These two ids are the ones onEvent switches on. The confirm button stays unclickable
        // until both fields reach six characters.
        confirmButton = (Button) setClickableById(R.id.btn_veri_comfirm);
        confirmButton.setClickable(false);
        setClickableById(R.id.btn_bar_back);
    }


    @Override
    public boolean handle(int errHandleId, int errCode) {
        // Both codes show the incorrect-code toast and count as handled. Returning false for any
        // other code lets the callers fall back to a generic error toast.
        switch (errCode) {
            case 801:
                ToastUtils.showToast(this,R.string.incorrect_code);
                return true;
            case 802:
                ToastUtils.showToast(this, R.string.incorrect_code);
                return true;
        }
        return false;
    }

    @Override
    protected void onEvent(int viewId) {
        switch (viewId) {
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            case R.id.btn_veri_comfirm:
                // A mismatch shows a toast and returns before the loading indicator appears, so no
                // request is made.
                if (checkPasswordsMatch()) {
                    showLoading();
                    if (mode == 1) {
                        onLoadCancel();
                    } else {
                        registerAccount();
                    }
                }
                break;
        }
    }

    /**
     * Sends the reset request for mode 1, using the account, the verification code and the text of
     * the first password field.
     */
    private void onLoadCancel() {
        accountManager.xmResetPswByVerifycode(account, verifyCode, passwordText.getText().toString(), new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo error) {
                dismissLoading();
                // The error id and code are narrowed to int for handle. Only codes that handle
                // recognises get a specific toast; the rest get operate_err.
                if (!handle((int) error.errId, (int) error.errCode)) {
                    ToastUtils.showToast(VerificationCodeActivity.this,R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                dismissLoading();
                String pwd=passwordText.getText().toString();
                // If a local account row exists under this name, it gets the new password. The
                // activity then finishes with result 102 and no data. If the password or the
                // account is empty, nothing else happens and the activity stays open.
                if(!TextUtils.isEmpty(pwd)&&!TextUtils.isEmpty(account)){
                    //更新数据库
                    DbXmAccount account1=DbAccessor.getAccountDao(VerificationCodeActivity.this).queryByName(account);
                    if(account1!=null){
                        account1.setPassword(pwd);
                        DbAccessor.getAccountDao(VerificationCodeActivity.this).updateAccount(account1);
                    }
                    ToastUtils.showToast(getActivityContext(), R.string.reset_psw_success);
                    finishWithSuccess();
                }

            }
        });
    }

    private void registerAccount() {
        LogUtil.Logger2.d(logTag, "RegResetPswActivityTAG ===netTaskRegister===");
        // Registration passes the password before the verification code, which is the reverse of
        // the reset call's argument order.
        accountManager.xmRegisterAccount(account, passwordText.getText().toString(), verifyCode, new OnXmSimpleListener() {
            @Override
            public void onErr(XmErrInfo error) {
                LogUtil.Logger2.d(logTag, "RegResetPswActivityTAG ===netTaskRegister=== onErr:" + error.errCode);
                dismissLoading();
                if (!handle((int) error.errId, (int) error.errCode)) {
                    ToastUtils.showToast(VerificationCodeActivity.this, R.string.operate_err);
                }
            }

            @Override
            public void onSuc() {
                LogUtil.Logger2.d(logTag, "RegResetPswActivityTAG ===netTaskRegister=== onSuc");
                dismissLoading();
                ToastUtils.showToast(getActivityContext(), R.string.successful_registration);
                finishWithRegisterResult();
            }
        });
    }

    private void finishWithSuccess() {
        setResult(102);
        finish();
        overrideExitAnim();
    }

    /**
     * Returns result 101 with the account under INTENT_KEY_STRING and the entered password under
     * INTENT_KEY_REGISTER_SUC_PASSWORD.
     */
    private void finishWithRegisterResult() {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_STRING", account);
        intent.putExtra("INTENT_KEY_REGISTER_SUC_PASSWORD", passwordText.getText().toString());
        setResult(101, intent);
        finish();
        overrideExitAnim();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean checkPasswordsMatch() {
        // Compares the exact texts of both fields. The length rule is already enforced, because
        // the button cannot be clicked until both fields reach six characters.
        if (!StringUtil.isEqual(passwordText.getText().toString(), confirmPasswordText.getText().toString())) {
            ToastUtils.showToastText(getActivityContext(), getString(R.string.the_password_does_not_match));
            return false;
        }
        return true;
    }

}
