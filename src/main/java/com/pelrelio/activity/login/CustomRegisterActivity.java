/*
 * Runs the account registration screen: the user enters an account name and the password twice,
 * fetches a verification code that is drawn as a captcha image, then submits. Fetching a code
 * first checks the inputs locally and asks the account manager whether the name is taken. Only if
 * the name is free does it store the returned code in verifyCode and redraw the image. Submitting
 * repeats the local checks, requires the typed code to equal verifyCode and the agreement box to
 * be ticked, then sends password digests to addUser and shows the outcome after a short delay.
 */
package com.pelrelio.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.myutil.CaptchaGenerator;
import com.pelrelio.myutil.CommonUtils;
import com.nordaren.core.util.AccountNameCodec;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.xmAddUserREQ;
import com.nordaren.core.model.xmCode;
import com.nordaren.core.model.xmVerifycodeREQ;
import com.nordaren.core.sys.XmSystemImpl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.DigestUtils;
import com.nordaren.utils.LogUtil;
import com.nordaren.utils.StringUtil;
import com.nordaren.utils.ToastUtils;

public class CustomRegisterActivity extends BaseActivity {
    private EditText accountEditText;
    private EditText password1EditText;
    private EditText password2EditText;
    private EditText verifyCodeEditText;
    private ImageView verifyCodeImage;
    private Button registerButton;
    private Button getVerifyCodeButton;
    private CheckBox agreeCheckBox;

    /**
     * Kept equal to the account field by the text watcher below, so the code-fetch paths read this
     * instead of the view.
     */
    private String userName = "";
    private String pendingText = "";
    private String pendingText2 = "";
    /**
     * Last code returned by the server, empty until a fetch succeeds. Because registration rejects
     * a blank typed code, the equality check on submit can only pass after a successful fetch.
     */
    private String verifyCode = "";
    /**
     * Visibility state of each password field, flipped by the matching eye toggle in onClick.
     */
    private boolean showPassword1 = false;
    private boolean showPassword2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_register);
        initViews();
    }

    private void initViews() {
        setTitleRes(R.string.custom_register);
        accountEditText = (EditText) findViewById(R.id.et_account);
        password1EditText = (EditText) findViewById(R.id.et_password1);
        password2EditText = (EditText) findViewById(R.id.et_password2);
        verifyCodeEditText = (EditText) findViewById(R.id.et_verifycode);
        // Updates userName after every edit. The register path reads accountEditText directly
        // instead, but both hold the same text.
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {//输入后
                userName = accountEditText.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, //输入前
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int //输入时
                    before, int count) {
            }
        });
        getVerifyCodeButton = (Button) setClickableById(R.id.btn_get_verifycode);
        registerButton = (Button) findViewById(R.id.btn_custom_register);
        verifyCodeImage = (ImageView) setClickableById(R.id.img_get_verifycode);
        // Draws a first captcha from an empty string so the image is not blank before any fetch.
        // verifyCode is not set here.
        verifyCodeImage.setImageBitmap(CaptchaGenerator.getInstance().generate(""));
        LogUtil.Logger2.d("AAAAAEEEEE", "CodeUtils.getInstance().getCode:" + CaptchaGenerator.getInstance().getCode());
        // The button stays clickable whatever its colour. Its background only signals the checkbox
        // state.
        registerButton.setOnClickListener(this);
        registerButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        // Ticking only recolours the register button. The agreement itself is enforced when
        // register is clicked.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    registerButton.setBackgroundColor(getResources().getColor(R.color.color_secondary));
                } else {
                    registerButton.setBackgroundColor(getResources().getColor(R.color.color_btn_disable));
                }
            }
        });
        TextView agreement = (TextView) setClickableById(R.id.agreement);
        TextView privacy = (TextView) setClickableById(R.id.privacy);

        agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        setClickableById(R.id.btn_bar_back);
        setClickableById(R.id.cb_see_psw1);
        setClickableById(R.id.cb_see_psw2);

    }

    /**
     * Rejects names shorter than 6 characters or made only of digits, then checks the name against
     * the account manager. For example, "abc12" fails on length, "123456" fails as all digits, and
     * "abc123" goes on to the server check.
     */
    private void checkAccountAndSendCode(final String account) {
        if (account.length() < 6) {
            ToastUtils.showToast(this, R.string.username_length_short);
            return;
        }

        if (account.matches("[0-9]+")) {//纯数字,需要含字符
            ToastUtils.showToast(this, R.string.psw_format_error);
            return;
        }

        // Every callback path below ends in dismissLoading, so the spinner is not left showing.
        showLoading();

        XmSystemImpl.getInstance().xmGetAccountManager().xmCheckAccountExist(account, new OnXmListener() {

            @Override
            public void onSuc(Object t) {
                onAccountChecked((Boolean) t);
            }

            @Override
            public void onErr(XmErrInfo error) {
                dismissLoading();
            }

            // Shows a toast if the name is taken. Otherwise it requests a code synchronously in
            // this callback. A null result changes nothing on screen and gives no message. Loading
            // is dismissed on both branches.
            public void onAccountChecked(Boolean exists) {
                if (exists) {
                    ToastUtils.showToast(getActivityContext(), R.string.this_account_has_been_registered);
                } else {
                    xmVerifycodeREQ xmVerifycodeREQ = new xmVerifycodeREQ();
                    xmVerifycodeREQ.setUserName(account);
                    LogUtil.Logger2.d("AAAAAEEEEE", "========1");
                    final xmCode verificationCode = XmSystemImpl.getInstance().getVerificationCode(xmVerifycodeREQ);
                    LogUtil.Logger2.d("AAAAAEEEEE", "========2");
                    if (verificationCode != null) {
                        // The view and field updates are posted through uiHandler instead of being
                        // done directly in the callback.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                verifyCode = verificationCode.getCode();
                                verifyCodeImage.setImageBitmap(CaptchaGenerator.getInstance().generate(verifyCode));
                                // Only the button is hidden. The captcha image stays clickable, so
                                // the user can still fetch a fresh code through it.
                                getVerifyCodeButton.setVisibility(View.GONE);
                                LogUtil.Logger2.d("AAAAAEEEEE", "CodeUtils.getInstance().getCode: updated");
                            }
                        });
                    }
                }
                dismissLoading();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard on all four fields for any click before handling it.
        onLoadCancel();
        switch (view.getId()) {
            case R.id.btn_get_verifycode:
                // Checks run in this order: name present, name at least 6 characters, first
                // password non-blank and at least 6, second password equal to the first. The first
                // failure shows its toast and stops. The name's content is checked later in
                // checkAccountAndSendCode.
                if (!userName.equals("")) {//发送验证码
                    if (userName.length() < 6) {
                        ToastUtils.showToast(this, R.string.username_length_short);
                        return;
                    }
                    if (!StringUtil.isNotBlank(password1EditText.getText().toString()) || password1EditText.getText().toString().length() < 6) {
                        ToastUtils.showToast(this, R.string.pwd_null);
                        return;
                    }
                    if (!password1EditText.getText().toString().equals(password2EditText.getText().toString())) {
                        ToastUtils.showToast(this, R.string.the_password_does_not_match);
                        return;
                    }
                    checkAccountAndSendCode(userName);
                } else {
                    ToastUtils.showToast(this, R.string.username_length_short);
                }
                break;
            case R.id.cb_see_psw1:
                //是否显示密码
                if (showPassword1) {
                    view.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                    // Restores masked text entry, with the password variation combined with the
                    // text class.
                    password1EditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPassword1 = false;
                } else if (!showPassword1) {
                    view.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    // Switches to visible-password input so the typed characters are shown.
                    password1EditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPassword1 = true;
                }
                break;
            case R.id.cb_see_psw2:
                //是否显示密码
                if (showPassword2) {
                    view.setBackground(getResources().getDrawable(R.drawable.unshowpsw));
                    password2EditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPassword2 = false;
                } else if (!showPassword2) {
                    view.setBackground(getResources().getDrawable(R.drawable.showpsw));
                    password2EditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPassword2 = true;
                }
                break;
            case R.id.img_get_verifycode:
                onLoadCancel();
                // Runs the same checks as the get-code button, except that an empty name is
                // ignored with no toast.
                if (!userName.equals("")) {//发送验证码
                    if (userName.length() < 6) {
                        ToastUtils.showToast(this, R.string.username_length_short);
                        return;
                    }
                    if (!StringUtil.isNotBlank(password1EditText.getText().toString()) || password1EditText.getText().toString().length() < 6) {
                        ToastUtils.showToast(this, R.string.pwd_null);
                        return;
                    }
                    if (!password1EditText.getText().toString().equals(password2EditText.getText().toString())) {
                        ToastUtils.showToast(this, R.string.the_password_does_not_match);
                        return;
                    }
                    checkAccountAndSendCode(userName);
                }
                break;
            case R.id.btn_custom_register://注册
                LogUtil.Logger2.d("AAAAAEEEEE", "==btn_custom_register===");
                // Submit checks run in order, stopping at the first failure: name non-blank and at
                // least 6, both passwords non-blank, passwords equal, each at least 6, code typed,
                // code equal to verifyCode, agreement ticked.
                if (!StringUtil.isNotBlank(accountEditText.getText().toString())) {
                    ToastUtils.showToast(this, R.string.username_length_short);
                    return;
                }
                if (accountEditText.getText().toString().length() < 6) {
                    ToastUtils.showToast(this, R.string.username_length_short);
                    return;
                }
                if (!StringUtil.isNotBlank(password1EditText.getText().toString()) || !StringUtil.isNotBlank(password2EditText.getText().toString())) {
                    ToastUtils.showToast(this, R.string.pwd_null);
                    return;
                }
                if (!password1EditText.getText().toString().equals(password2EditText.getText().toString())) {
                    ToastUtils.showToast(this, R.string.the_password_does_not_match);
                    return;
                }
                if (password1EditText.getText().toString().length() < 6 || password2EditText.getText().toString().length() < 6) {
                    ToastUtils.showToast(this, R.string.pwd_null);
                    return;
                }
                if (!StringUtil.isNotBlank(verifyCodeEditText.getText().toString())) {
                    ToastUtils.showToast(this, R.string.enter_verification_code);
                    return;
                }

                // This is an exact, case-sensitive comparison with the last code fetched from the
                // server.
                if (!(verifyCodeEditText.getText().toString().equals(verifyCode))) {
                    ToastUtils.showToast(this, R.string.verifycode_null);
                    return;
                }
                if (!agreeCheckBox.isChecked()) {
                    ToastUtils.showToast(this, R.string.reg_please_check_agreement);
                    return;
                }

                final xmAddUserREQ xmAddUserREQ = new xmAddUserREQ();
                xmAddUserREQ.setUserName(accountEditText.getText().toString());
                LogUtil.Logger2.d("AAAAAEEEEE", "xmAddUserREQ.setUserName:" + AccountNameCodec.encode(accountEditText.getText().toString()));
                // code1 is the digest of the password, code2 the digest of code1 joined with the verification code
                String code1 = DigestUtils.md5HexUtf8(password1EditText.getText().toString());
                String code2 = DigestUtils.md5HexUtf8(code1 + verifyCodeEditText.getText().toString());

                xmAddUserREQ.setCode1(code1);
                xmAddUserREQ.setCode2(code2);
                showLoading();
                // addUser is called directly on the click path and returns the outcome as a
                // boolean. The result is only shown after the 1000 ms delay below.
                final boolean added = XmSystemImpl.getInstance().addUser(xmAddUserREQ);

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        if (added) {
                            ToastUtils.showToast(CustomRegisterActivity.this, R.string.successful_registration);
                            // Result code 101 tells the calling activity that registration
                            // succeeded before this screen closes.
                            setResult(101);
                            finish();
                        } else {
                            ToastUtils.showToast(CustomRegisterActivity.this, R.string.register_fail);
                        }
                    }
                }, 1000L);
                break;
            case R.id.agreement://用户协议
                Intent intentAgreement = new Intent(this, AgreementTextActivity.class);
                // The from_key extra tells AgreementTextActivity which text to open:
                // "from_agreement" here, "from_privacy" for the privacy link.
                intentAgreement.putExtra("from_key", "from_agreement");
                startActivity(intentAgreement);
                overrideEnterAnim();
                break;
            case R.id.privacy://隐私条款
                Intent intentPrivacy = new Intent(this, AgreementTextActivity.class);
                intentPrivacy.putExtra("from_key", "from_privacy");
                startActivity(intentPrivacy);
                overrideEnterAnim();
                break;
            case R.id.btn_bar_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void onLoadCancel() {
        CommonUtils.hideKeyboard(password1EditText);
        CommonUtils.hideKeyboard(password2EditText);
        CommonUtils.hideKeyboard(accountEditText);
        CommonUtils.hideKeyboard(verifyCodeEditText);
    }

}
