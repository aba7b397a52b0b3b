/*
 * Runs the first step of register or password reset: the typed account is checked for length, then
 * checked on the server for existence (it must not exist for register and must exist for reset)
 * before a verify code is requested. The typed code is checked before VerificationCodeActivity is
 * started. Every SDK error goes through handle, which maps known codes to messages, with a generic
 * message otherwise. The account field is refreshed by checkAccount on each button press, so each
 * request uses the text as typed at that press.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.errhandler.ErrHandler;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ToastUtils;

/**
 * Step one of register ("tag" 2) and of forgot password ("tag" 1): the account gets a verify code
 * from the SDK's account manager, and the code is entered here. The next step,
 * VerificationCodeActivity, sets the password with the "account" and "verifycode" extras; its
 * result (101 registered, with the account and password; 102 password reset) is handed back to
 * the caller.
 */
public class RegResetPswActivity extends BaseActivity implements ErrHandler {
    /**
     * Request code for VerificationCodeActivity; onActivityResult forwards only results that come
     * back under it.
     */
    private static final int REQUEST_SET_PASSWORD = 100;

    private IXmAccountManager accountManager;
    private EditText accountText;
    private EditText verifyCodeText;
    /**
     * Only 1 selects password reset; any other value, including the default 2 when the "tag" extra
     * is missing, acts as register for the title and in checkAccountAndSendCode, and is passed on
     * unchanged to the next page.
     */
    private int mode = 2;// 1为忘记密码 2 为注册
    private String account = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_reset_psw);
        mode = getIntent().getIntExtra("tag", 2);
        accountManager = xmSystem.xmGetAccountManager();
        if (mode == 1) {
            setTitleRes(R.string.retrieve_password);
        } else {
            setTitleRes(R.string.register);
        }
        accountText = (EditText) findViewById(R.id.et_account);
        verifyCodeText = (EditText) findViewById(R.id.et_verifycode);
        setClickableById(R.id.btn_get_verifycode);
        setClickableById(R.id.btn_next);
        addErrorHandler(this);
    }

    @Override
    public boolean handle(int errType, int errCode) {
        // Only errCode picks the message; errType is not read. These are XmErrInfo codes and are
        // separate from the 101/102 result codes of onActivityResult. Returning false makes the
        // callers show the generic operate_err toast.
        switch (errCode) {
            case 101:
                ToastUtils.showToast(this, R.string.this_account_has_been_registered);
                return true;
            case 102:
                ToastUtils.showToast(this, R.string.the_account_is_not_exist);
                return true;
            case 801:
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
            case R.id.btn_get_verifycode:
                // checkAccount also stores the trimmed text in the account field, which the next
                // call uses.
                if (checkAccount()) {
                    hideSoftInput();
                    checkAccountAndSendCode(account);
                }
                break;
            case R.id.btn_next:
                if (checkAccount()) {
                    String code = verifyCodeText.getText().toString().trim();
                    // An empty or all-blank code is refused here before any server call, since
                    // trim() leaves it at length 0.
                    if (code.length() == 0) {
                        ToastUtils.showToast(this, R.string.enter_verification_code);
                        return;
                    }
                    hideSoftInput();
                    checkCodeAndGoOn(account, code);
                }
                break;
        }
    }

    /**
     * The account must have at least six characters, as the register page asks.
     */
    private boolean checkAccount() {
        // Trimmed first, so " abc12 " counts as 5 characters and is refused, while "abc123"
        // passes.
        account = accountText.getText().toString().trim();
        if (account.length() < 6) {
            ToastUtils.showToast(this, R.string.username_length_short);
            return false;
        }
        return true;
    }

    /**
     * Register needs an account that does not exist yet, forgot password one that does; only then
     * is the code sent.
     */
    private void checkAccountAndSendCode(final String account) {
        // When the code is sent, the loading shown here stays up across both calls; sendCode's
        // callbacks are what dismiss it.
        showLoading();
        accountManager.xmCheckAccountExist(account, new OnXmListener<Boolean>() {
            @Override
            public void onSuc(Boolean exists) {
                // There are four cases. Reset with an existing account and register with a new one
                // both go on to sendCode. Reset with an unknown account and register with a taken
                // one both stop with a toast.
                if (mode == 1 && !exists) {
                    dismissLoading();
                    ToastUtils.showToast(getActivityContext(), R.string.the_account_is_not_exist);
                } else if (mode != 1 && exists) {
                    dismissLoading();
                    ToastUtils.showToast(getActivityContext(), R.string.this_account_has_been_registered);
                } else {
                    sendCode(account);
                }
            }

            @Override
            public void onErr(XmErrInfo error) {
                dismissLoading();
                if (!handle((int) error.errId, (int) error.errCode)) {
                    ToastUtils.showToast(getActivityContext(), R.string.operate_err);
                }
            }
        });
    }

    /**
     * Only called from checkAccountAndSendCode's success path, while its loading is still shown.
     */
    private void sendCode(String account) {
        accountManager.xmGetVerifycode(account, new OnXmSimpleListener() {
            @Override
            public void onSuc() {
                dismissLoading();
                ToastUtils.showToast(getActivityContext(), R.string.verification_code_sent);
            }

            @Override
            public void onErr(XmErrInfo error) {
                dismissLoading();
                if (!handle((int) error.errId, (int) error.errCode)) {
                    ToastUtils.showToast(getActivityContext(), R.string.operate_err);
                }
            }
        });
    }

    private void checkCodeAndGoOn(final String account, final String code) {
        showLoading();
        accountManager.xmCheckVerifyCode(account, code, new OnCheckVerifyCodeListener() {
            @Override
            public void onSuc() {
                dismissLoading();
                // The next page is started through uiHandler rather than directly from inside the
                // callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gotoSetPassword(account, code);
                    }
                });
            }

            // A missing code and a wrong code get the same message.
            @Override
            public void onCodeNotExist() {
                dismissLoading();
                ToastUtils.showToast(getActivityContext(), R.string.incorrect_code);
            }

            @Override
            public void onCodeNotCorrect() {
                dismissLoading();
                ToastUtils.showToast(getActivityContext(), R.string.incorrect_code);
            }

            @Override
            public void onErr(XmErrInfo error) {
                dismissLoading();
                if (!handle((int) error.errId, (int) error.errCode)) {
                    ToastUtils.showToast(getActivityContext(), R.string.operate_err);
                }
            }
        });
    }

    private void gotoSetPassword(String account, String code) {
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        // The mode goes along as "tag" so the password page knows whether it registers or resets.
        intent.putExtra("tag", mode);
        intent.putExtra("account", account);
        intent.putExtra("verifycode", code);
        startActivityForResult(intent, REQUEST_SET_PASSWORD);
        overrideEnterAnim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel from the password page, leaves this page open so the
        // user can fetch a new code or try again.
        if (requestCode == REQUEST_SET_PASSWORD && (resultCode == 101 || resultCode == 102)) {
            setResult(resultCode, data);
            finish();
        }
    }
}
